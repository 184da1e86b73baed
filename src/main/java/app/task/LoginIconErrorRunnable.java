/*
 * Runnable that shows a toast with the icon-download error string through the app's toast helper,
 * using the login activity as the context.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class LoginIconErrorRunnable implements Runnable
{
	public final LoginActivity activity;

	@Override
	public final void run()
	{
		LoginActivity activity = this.activity;
		app.util.AppUtils.showToast(activity, R.string.hint_icon_download_error);
	}

	public LoginIconErrorRunnable(LoginActivity activity)
	{
		this.activity = activity;
	}
}
