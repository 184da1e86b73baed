package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

import app.util.AppUtils;

/**
 * Shows the parse-error hint for a channel list that could not be read, then calls
 * setLoading(true) on the login activity.
 */
public final class LoginParseErrorTask implements Runnable
{
	public final LoginActivity activity;

	@Override
	public final void run()
	{
		LoginActivity activity = this.activity;
		AppUtils.showToast(activity, R.string.hint_parsexml_error);
		activity.setLoading(true);
	}

	public LoginParseErrorTask(LoginActivity activity)
	{
		this.activity = activity;
	}
}
