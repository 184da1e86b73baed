/*
 * Dialog button handler that asks the home activity to open the login screen, passing false,
 * whichever button index it receives.
 */
package app.task;

import android.content.DialogInterface;

import com.zalvolio.iptvgo.activity.HomeActivity;

public final class HomeDialogCancelListener implements DialogInterface.OnClickListener
{
	public final HomeActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.openLoginActivity(false);
	}

	public HomeDialogCancelListener(HomeActivity activity)
	{
		this.activity = activity;
	}
}
