/*
 * Runnable that sets the login activity's status text to the loading-4k hint string; it touches a
 * view, so it must run on the UI thread.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class Login4kLoadingRunnable implements Runnable
{
	public final LoginActivity activity;

	@Override
	public final void run()
	{
		activity.statusText.setText(R.string.hint_loading_4k);
	}

	public Login4kLoadingRunnable(LoginActivity activity)
	{
		this.activity = activity;
	}
}
