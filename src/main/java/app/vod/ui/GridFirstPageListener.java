/*
 * A click starts playback from the first entry by calling the detail activity's openPlayer with
 * index 0.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.VodFilmDetailActivity;

public final class GridFirstPageListener implements View.OnClickListener
{

	public GridFirstPageListener(final VodFilmDetailActivity activity)
	{
		this.activity = activity;
	}

	public final VodFilmDetailActivity activity;

	@Override
	public final void onClick(View v)
	{
		this.activity.openPlayer(0);
	}

}
