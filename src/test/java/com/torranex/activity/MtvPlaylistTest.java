/*
 * Opens the queue screen with two songs and checks each operation through the list, the database
 * count and the count label. Clear shows a dialog first and empties the queue only on its positive
 * button. Sing still starts the player when the queue is empty.
 */
package com.torranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalvolio.iptvgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.songdata.SongState;
import device.Device;

/** The queue screen: count, move to top, remove, clear after asking, and sing. */
@RunWith(RobolectricTestRunner.class)
public class MtvPlaylistTest {
    @After
    public void close() {
        Ktv.closeAll();
    }

    @Test
    public void topRemoveClearAndSing() {
        MtvPlaylistActivity playlist = Ktv.queueTwo(Ktv.home());
        // The search panel is GONE on the queue screen.
        assertEquals(View.GONE, playlist.findViewById(R.id.vg_search).getVisibility());
        assertTrue(Device.texts(playlist).contains("Playlist: 2"));
        assertEquals("月亮代表我的心", playlist.songList.get(0).get("songname"));

        // A tap on row 1 moves it to the top, so the two songs change places.
        Ktv.click(playlist, R.id.rv_song, 1, false);
        assertEquals("Moved to the top", Ktv.toast());
        assertEquals("甜蜜蜜", playlist.songList.get(0).get("songname"));

        // A long press deletes row 0 (now the moved song) from the database, and the label drops
        // to 1.
        Ktv.click(playlist, R.id.rv_song, 0, true);
        assertEquals(1, SongState.dbHelper.getPlaylistCount());
        assertEquals("月亮代表我的心", playlist.songList.get(0).get("songname"));
        assertEquals("Playlist: 1", ((TextView) playlist.findViewById(R.id.tv_playlist_count)).getText().toString());

        // Until the dialog is confirmed nothing is deleted; the count is checked while it shows.
        playlist.findViewById(R.id.vg_clear).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, SongState.dbHelper.getPlaylistCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed clear finish before the database, the list and the label are read.
        Device.idle();
        assertEquals(0, SongState.dbHelper.getPlaylistCount());
        assertTrue(playlist.songList.isEmpty());
        assertEquals("Playlist: 0", ((TextView) playlist.findViewById(R.id.tv_playlist_count)).getText().toString());

        // Sing is checked here with an empty queue.
        playlist.findViewById(R.id.vg_sing).performClick();
        assertTrue(Ktv.next(playlist) instanceof MtvPlayActivity);
    }
}
