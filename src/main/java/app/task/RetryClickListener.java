/*
 * Dialog click handler that calls openInstallSettings on the held HomeActivity for any button,
 * ignoring the which argument.
 */
package app.task;

import android.content.DialogInterface;

import com.zalvolio.iptvgo.activity.HomeActivity;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.openInstallSettings();
    }

    public RetryClickListener(HomeActivity activity) {
        this.activity = activity;
    }
}
