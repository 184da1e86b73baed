/*
 * Moves a clicked playlist song to the top by giving it the next top index from a counter in
 * preferences. It then reloads the whole list from the database and notifies the adapter.
 */
package app.mtv.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import app.mtv.adapter.SongAdapter;
import app.songdata.SongState;
import app.util.AppUtils;

import com.torranex.activity.MtvPlaylistActivity;
import com.zalvolio.iptvgo.R;

import java.util.Map;
import java.util.Objects;

public final class PlaylistMoveToTopClickListener implements SongAdapter.OnSongClickListener {

    public final MtvPlaylistActivity activity;

    public PlaylistMoveToTopClickListener(MtvPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        final Map<String, String> map = activity.songList.get(position);
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("config", Activity.MODE_PRIVATE);
        // The counter in the config preferences grows by one with each move; with no stored value
        // the first moved song gets 1 and the next gets 2.
        final int topIndex = sharedPreferences.getInt("TopIndex", 0) + 1;
        AppUtils.putInt(activity, "TopIndex", topIndex);
        // A missing id fails here, after the counter has already been incremented.
        final int id = Integer.parseInt(Objects.requireNonNull(map.get("id")));
        SongState.dbHelper.setTopIndex(id, topIndex);
        // The list is rebuilt from getPlaylist, so the new order comes from the database rather
        // than from moving the row in memory.
        activity.songList.clear();
        activity.songList.addAll(SongState.dbHelper.getPlaylist());
        activity.songAdapter.notifyDataSetChanged();
        AppUtils.showToast(activity, R.string.hint_mtv_moved_to_top);
    }
}
