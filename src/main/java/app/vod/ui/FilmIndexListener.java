/*
 * Stores the index of an episode item in the detail activity's selectedEpisode on every focus
 * change, whether focus is gained or lost.
 */
package app.vod.ui;

import app.vod.adapter.BaseVodAdapter;

import com.zalvetor.activity.VodFilmDetailActivity;

public final class FilmIndexListener implements BaseVodAdapter.OnItemFocusListener
{

	public FilmIndexListener(final VodFilmDetailActivity activity)
	{
		this.activity = activity;
	}

	public final VodFilmDetailActivity activity;

	@Override
	public final void onItemFocusChange(int index, boolean hasFocus)
	{
		this.activity.selectedEpisode = index;
	}

}
