/*
 * Runnable that toasts the check-network hint immediately followed by the stored message; a null
 * message is appended as the text null by Java string concatenation.
 */
package app.task;

import android.app.Activity;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class LoginNetworkErrorRunnable implements Runnable
{
	public final LoginActivity activity;
	public final String message;

	@Override
	public final void run()
	{
		Activity activity = this.activity;
		String message = this.message;
		app.util.AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + message);
	}

	public LoginNetworkErrorRunnable(LoginActivity activity, String message)
	{
		this.activity = activity;
		this.message = message;
	}
}
