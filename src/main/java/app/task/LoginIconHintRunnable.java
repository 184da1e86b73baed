/*
 * Runnable that sets the login activity's status text to the getting-icon hint string; it must run
 * on the UI thread.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class LoginIconHintRunnable implements Runnable
{
	public final LoginActivity activity;

	@Override
	public final void run()
	{
		activity.statusText.setText(R.string.hint_getting_icon);
	}

	public LoginIconHintRunnable(LoginActivity activity)
	{
		this.activity = activity;
	}
}
