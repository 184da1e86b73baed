/*
 * Click listener that forwards every click to the login activity's login method, whichever view
 * was clicked.
 */
package app.task;

import android.view.View;

import com.zalvolio.iptvgo.activity.LoginActivity;

public final class LoginClickListener implements View.OnClickListener
{
	public final LoginActivity activity;

	@Override
	public final void onClick(View v)
	{
		activity.login();
	}

	public LoginClickListener(LoginActivity activity)
	{
		this.activity = activity;
	}
}
