/*
 * Runnable that toasts the server-error hint and then calls setLoading(true) on the login
 * activity, in that order, on whichever thread runs it.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class LoginServerErrorRunnable implements Runnable
{
	public final LoginActivity activity;

	@Override
	public final void run()
	{
		LoginActivity activity = this.activity;
		app.util.AppUtils.showToast(activity, R.string.hint_server_error);
		activity.setLoading(true);
	}

	public LoginServerErrorRunnable(LoginActivity activity)
	{
		this.activity = activity;
	}
}
