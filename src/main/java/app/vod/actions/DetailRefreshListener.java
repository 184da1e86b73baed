package app.vod.actions;

import com.prinolix.activity.DetailActivity;

import app.vod.adapter2.EpisodeAdapter;

/**
 * Holds the detail activity and declares no handler methods of its own.
 */
public final class DetailRefreshListener implements EpisodeAdapter.EpisodeClickListener
{
    public final DetailActivity activity;

    public DetailRefreshListener(DetailActivity activity)
    {
        this.activity = activity;
    }

}
