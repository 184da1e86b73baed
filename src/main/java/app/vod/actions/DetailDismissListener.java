/*
 * Episode focus listener type from EpisodeAdapter, bound to one DetailActivity whose reference it
 * keeps in a final field.
 */
package app.vod.actions;

import com.prinolix.activity.DetailActivity;

import app.vod.adapter2.EpisodeAdapter;

public final class DetailDismissListener implements EpisodeAdapter.EpisodeFocusListener
{
    public final DetailActivity activity;

    public DetailDismissListener(DetailActivity activity)
    {
        this.activity = activity;
    }

}
