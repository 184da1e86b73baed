/*
 * Click handler for song rows on the search-all screen that toggles a song's playlist membership
 * by its "songnumber". A song already in the playlist is removed. A song stored in the local
 * database is added at once with the current time. Otherwise a SearchAllAddSongTask is submitted
 * to the activity's executor, and the toast and row refresh come later from that task.
 */
package app.mtv.ui;

import app.mtv.adapter.SongAdapter;
import app.songdata.SongState;
import app.util.AppUtils;

import com.torranex.activity.MtvSearchAllActivity;
import com.zalvolio.iptvgo.R;

import java.util.Map;

public final class SearchAllPlaylistToggle implements SongAdapter.OnSongClickListener {

    public final MtvSearchAllActivity activity;

    public SearchAllPlaylistToggle(MtvSearchAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        MtvSearchAllActivity activity = this.activity;
        Map<String, String> song = activity.songList.get(position);
        String songNumber = song.get("songnumber");
        int hintMsgId;
        if (SongState.dbHelper.isInPlaylist(songNumber)) {
            SongState.dbHelper.deleteFromPlaylist(songNumber);
            activity.updatePlaylistCount();
            // Removal refreshes the row with payload 2, while additions use payload 1, both here
            // and in AddPlaylistDoneToast.
            activity.songAdapter.notifyItemChanged(position, 2);
            hintMsgId = R.string.hint_mtv_del_playlist_done;
        } else if (!SongState.dbHelper.hasSingleSong(songNumber)) {
            String playid = song.get("playid");
            activity.executor.submit(new SearchAllAddSongTask(activity, playid, position));
            // This return skips the toast below, because the submitted task posts its own hint
            // when it finishes.
            return;
        } else {
            Map<String, String> addSong = SongState.dbHelper.getSingleSong(songNumber);
            AppUtils.addToPlaylist(addSong, false, System.currentTimeMillis());
            activity.updatePlaylistCount();
            activity.songAdapter.notifyItemChanged(position, 1);
            hintMsgId = R.string.hint_mtv_add_playlist_done;
        }
        AppUtils.showToast(activity, hintMsgId);
    }

}
