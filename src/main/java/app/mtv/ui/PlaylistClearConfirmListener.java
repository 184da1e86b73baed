/*
 * Dialog button handler that deletes every row of the playlist table and then refreshes the
 * playlist screen.
 */
package app.mtv.ui;

import android.content.DialogInterface;

import app.songdata.SongState;

import com.torranex.activity.MtvPlaylistActivity;

public final class PlaylistClearConfirmListener implements DialogInterface.OnClickListener {

    public final MtvPlaylistActivity activity;

    public PlaylistClearConfirmListener(MtvPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, so the handler acts for whichever button it is registered on; the
        // SQL runs on the calling thread.
        SongState.dbHelper.getWritableDatabase().execSQL("delete from playlist");
        // the list and its count show the emptied playlist
        activity.refreshPlaylist();
    }
}
