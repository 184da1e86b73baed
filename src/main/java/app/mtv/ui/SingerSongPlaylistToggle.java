/*
 * Click handler for song rows on a singer's song screen that toggles the song's playlist
 * membership by "songnumber". Unlike the search-all toggle, it adds the row's own map directly
 * with the current time, with no database lookup or network request. It then updates the count,
 * redraws the row and shows a hint.
 */
package app.mtv.ui;

import app.mtv.adapter.SongAdapter;
import app.songdata.SongState;
import app.util.AppUtils;

import com.torranex.activity.MtvSearchSingerSongActivity;
import com.zalvolio.iptvgo.R;

import java.util.Map;

public final class SingerSongPlaylistToggle implements SongAdapter.OnSongClickListener {

    public final MtvSearchSingerSongActivity activity;

    public SingerSongPlaylistToggle(MtvSearchSingerSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        MtvSearchSingerSongActivity activity = this.activity;
        Map<String, String> item = activity.songList.get(position);
        String songNumber = item.get("songnumber");
        int hintMsgId;
        if (SongState.dbHelper.isInPlaylist(songNumber)) {
            SongState.dbHelper.deleteFromPlaylist(songNumber);
            activity.updatePlaylistCount();
            // Payload 2 marks this row after a removal and payload 1 after an addition, the same
            // values the search-all screen uses.
            activity.adapter.notifyItemChanged(position, 2);
            hintMsgId = R.string.hint_mtv_del_playlist_done;
        } else {
            AppUtils.addToPlaylist(item, false, System.currentTimeMillis());
            activity.updatePlaylistCount();
            activity.adapter.notifyItemChanged(position, 1);
            hintMsgId = R.string.hint_mtv_add_playlist_done;
        }
        AppUtils.showToast(activity, hintMsgId);
    }
}
