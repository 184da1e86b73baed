package app.mtv.ui;

import app.mtv.adapter.SongAdapter;
import app.songdata.SongDbHelper;
import app.songdata.SongState;

import com.torranex.activity.MtvPlaylistActivity;

import java.util.Map;
import java.util.Objects;

/**
 * A long press removes the song from the stored playlist, using the item's "id" field.
 */
public final class PlaylistItemRemoveListener implements SongAdapter.OnSongLongClickListener {

    public final MtvPlaylistActivity activity;

    public PlaylistItemRemoveListener(MtvPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemLongClick(int position) {
        MtvPlaylistActivity activity = this.activity;
        Map<String, String> item = activity.songList.get(position);
        SongDbHelper dbHelper = SongState.dbHelper;
        // Throws if the item has no "id", or if "id" is not an integer.
        dbHelper.removeFromPlaylist(Integer.parseInt(Objects.requireNonNull(item.get("id"))));
        // The whole list and its count are reloaded from the database, so the view matches what
        // is stored after the removal.
        activity.refreshPlaylist();
    }

}
