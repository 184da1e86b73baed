/*
 * Runnable that moves the episode highlight to a given position. It sends two payload updates for
 * that item and then records the position as the adapter's selectedPosition.
 */
package app.vod.actions;

import com.prinolix.activity.DetailActivity;

public final class DetailPageUpdater implements Runnable
{
    public final DetailActivity activity;
    public final int position;

    public DetailPageUpdater(DetailActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run()
    {
        final DetailActivity activity = this.activity;
        final int position = this.position;
        activity.episodeAdapter.notifyItemChanged(position, 3);
        activity.episodeAdapter.notifyItemChanged(position, 1);
        // notifyItemChanged only schedules the rebinds, which run on a later layout pass. Because
        // of that, they see this new selectedPosition.
        activity.episodeAdapter.selectedPosition = position;
    }
}
