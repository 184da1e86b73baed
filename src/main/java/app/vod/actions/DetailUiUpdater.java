/*
 * Runnable for the UI thread that fills the detail screen from activity.playItem. It writes the
 * title, the labelled director, actor, release date and genre fields, and the description. It then
 * sizes and refreshes the episode grid and restores the last saved episode from the database,
 * keyed by the brief's img. Finally it shows the favourite group and renames any existing recent
 * or favourite row for playItem.img to the current name.
 */
package app.vod.actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.cache.AppState;

import com.prinolix.activity.DetailActivity;
import com.zalvolio.iptvgo.R;

import java.util.Arrays;
import java.util.Objects;

public final class DetailUiUpdater implements Runnable
{
    public final DetailActivity activity;

    public DetailUiUpdater(DetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        final DetailActivity activity = this.activity;
        ((TextView) activity.findViewById(R.id.tv_title)).setText(activity.playItem.name);
        ((TextView) activity.findViewById(R.id.tv_direct)).setText(String.format("%s%s", activity.getString(R.string.txt_direct), activity.playItem.director));
        ((TextView) activity.findViewById(R.id.tv_actor)).setText(String.format("%s%s", activity.getString(R.string.txt_actor), activity.playItem.actor));
        ((TextView) activity.findViewById(R.id.tv_releasedate)).setText(String.format("%s%s", activity.getString(R.string.txt_releasedate), activity.playItem.releaseDate));
        ((TextView) activity.findViewById(R.id.tv_genre)).setText(String.format("%s%s", activity.getString(R.string.txt_genre), activity.playItem.videoType));
        ((TextView) activity.findViewById(R.id.tv_introduction)).setText(activity.playItem.description);

        ((GridLayoutManager) Objects.requireNonNull(activity.episodeList.getLayoutManager())).setSpanCount(activity.episodes.size() > 1 ? 8 : 5);
        // The span count set just before is 8 when there is more than one episode and 5 otherwise.
        // A full refresh rebinds every episode for that layout.
        activity.episodeAdapter.notifyDataSetChanged();

        // The second array element is treated as a 1-based episode number: a saved 3 selects index
        // 2, and 0 or less falls back to index 0. An array shorter than two elements throws.
        final int[] savedEpisodes = AppState.database.getEpisodes(activity.brief.img);
        Arrays.toString(savedEpisodes);
        int savedEpisode = savedEpisodes[1] - 1;
        if (savedEpisode < 0) savedEpisode = 0;
        activity.selectedEpisode = savedEpisode;
        activity.scrollToEpisode(activity.selectedEpisode);

        ((ViewGroup) activity.findViewById(R.id.vg_fav)).setVisibility(View.VISIBLE);

        final String img = activity.playItem.img;
        // The recent and favourite tables are matched by img, so only rows that already exist get
        // their name updated. Nothing is inserted here.
        if (AppState.database.hasRecent(img))
        {
            final String episodeTitle = activity.playItem.name;
            AppState.database.getWritableDatabase().execSQL("update recent set name=? where img=?", new Object[] {episodeTitle, img});
        }

        if (AppState.database.hasFavorite(img))
        {
            final String changeEpisodeTitle = activity.playItem.name;
            AppState.database.getWritableDatabase().execSQL("update favorite set name=? where img=?", new Object[] {changeEpisodeTitle, img});
        }
    }
}
