/*
 * Toggles a clicked record's song in the playlist: a song already there is removed, otherwise the
 * song is added. The row is then redrawn with payload 2 or 1, and a matching toast is shown.
 */
package app.mtv.ui;

import app.mtv.adapter.SongAdapter;
import app.songdata.SongState;
import app.util.AppUtils;

import com.torranex.activity.MtvHomeActivity;
import com.zalvolio.iptvgo.R;

import java.util.Map;

public final class RecordItemClickListener implements SongAdapter.OnSongClickListener {

    public final MtvHomeActivity activity;

    public RecordItemClickListener(MtvHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        final Map<String, String> map = activity.recordList.get(position);
        final String number = map.get("songnumber");
        int id;
        // Playlist membership is keyed by song number, not by the record id.
        if (SongState.dbHelper.isInPlaylist(number)) {
            SongState.dbHelper.deleteFromPlaylist(number);
            activity.recordAdapter.notifyItemChanged(position, 2);
            id = R.string.hint_mtv_del_playlist_done;
        } else {
            // The current time in milliseconds is passed as the add time.
            AppUtils.addToPlaylist(map, false, System.currentTimeMillis());
            activity.recordAdapter.notifyItemChanged(position, 1);
            id = R.string.hint_mtv_add_playlist_done;
        }
        AppUtils.showToast(activity, id);
    }

}
