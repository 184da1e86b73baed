/*
 * Runnable that toasts the master-error hint with the stored integer code appended as decimal text
 * and no separator, so code 500 shows as the hint immediately followed by 500.
 */
package app.task;

import android.app.Activity;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class LoginMasterErrorRunnable implements Runnable
{
	public final LoginActivity activity;
	public final int code;

	@Override
	public final void run()
	{
		Activity activity = this.activity;
		int code = this.code;
		app.util.AppUtils.showToast(activity, activity.getString(R.string.hint_master_error) + code);
	}

	public LoginMasterErrorRunnable(LoginActivity activity, int code)
	{
		this.activity = activity;
		this.code = code;
	}
}
