/*
 * Runnable that hides the home activity's update progress view with INVISIBLE, so the view keeps
 * its layout space.
 */
package app.task;

import android.view.View;

import com.zalvolio.iptvgo.activity.HomeActivity;

public final class HomeHideRunnable implements Runnable
{
	public final HomeActivity activity;

	@Override
	public final void run()
	{
		activity.updateProgress.setVisibility(View.INVISIBLE);
	}

	public HomeHideRunnable(HomeActivity activity)
	{
		this.activity = activity;
	}
}
