/*
 * Runnable that sets the login activity's status text to the getting-4k hint string; it touches a
 * view, so it must run on the UI thread.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class Login4kHintRunnable implements Runnable
{
	public final LoginActivity activity;

	@Override
	public final void run()
	{
		activity.statusText.setText(R.string.hint_getting_4k);
	}

	public Login4kHintRunnable(LoginActivity activity)
	{
		this.activity = activity;
	}
}
