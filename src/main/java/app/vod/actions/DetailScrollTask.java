/*
 * Runnable that scrolls the episode grid so the given position sits at the top with zero offset.
 * requireNonNull throws if the list has no layout manager, and the cast requires a
 * GridLayoutManager.
 */
package app.vod.actions;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prinolix.activity.DetailActivity;

import java.util.Objects;

public final class DetailScrollTask implements Runnable
{
    public final DetailActivity activity;
    public final int position;

    public DetailScrollTask(DetailActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run()
    {
        ((GridLayoutManager) Objects.requireNonNull(activity.episodeList.getLayoutManager())).scrollToPositionWithOffset(position, 0);
    }
}
