/*
 * Shared dialog click handler that kills the app's own process on any button, without finishing
 * activities first.
 */
package app.task;

import android.content.DialogInterface;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

    public static final ExitDialogListener INSTANCE = new ExitDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
    }
}
