/*
 * Forwards a clicked episode's adapter index unchanged to the detail activity's openPlayer, so the
 * list position is the playback index.
 */
package app.vod.ui;

import app.vod.adapter.BaseVodAdapter;

import com.zalvetor.activity.VodFilmDetailActivity;

public final class FilmEpisodeSelectListener implements BaseVodAdapter.OnItemClickListener
{

	public FilmEpisodeSelectListener(final VodFilmDetailActivity activity)
	{
		this.activity = activity;
	}

	public final VodFilmDetailActivity activity;

	@Override
	public final void onItemClick(int index)
	{
		this.activity.openPlayer(index);
	}

}
