/*
 * Keeps the window immersive by reapplying fullscreen, hidden navigation and immersive flags on
 * the stored view whenever a visibility report lacks HIDE_NAVIGATION.
 */
package app.task;

import android.view.View;

public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
	public final View view;

	@Override
	public final void onSystemUiVisibilityChange(int visibility)
	{
		View decor = view;

		// E.g. visibility 0 after the bars are revealed masks to 0, so the flags are set again.
		if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
		{
			decor.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

	public UiVisibilityListener(View view)
	{
		this.view = view;
	}
}
