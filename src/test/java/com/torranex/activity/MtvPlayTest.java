/*
 * Queues two songs through the singer screens, opens the player and works its controls in turn:
 * pause, play mode, fullscreen with a held seek key, replay, the on-screen keyboard search, the
 * side queue, next, and the vocals switch. Each step leaves state the next one builds on, so the
 * order matters. The run ends by sending message 100 to the player, which must show a hint and
 * close.
 */
package com.torranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvolio.iptvgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.player.ExoVideoPlayer;
import app.songdata.SongState;
import device.Device;

/** The player plays the queue head from the stand-in and its controls, side list and search work. */
@RunWith(RobolectricTestRunner.class)
public class MtvPlayTest {
    @After
    public void close() {
        Ktv.closeAll();
    }

    /**
     * Reads the text of a view; it throws ClassCastException if the id is not a TextView.
     */
    private static String text(MtvPlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playControlsSideListSearchAndError() {
        // The queue holds the two songs of the second singer, and vg_sing starts the player with
        // that queue.
        MtvPlaylistActivity playlist = Ktv.queueTwo(Ktv.home());
        playlist.findViewById(R.id.vg_sing).performClick();
        MtvPlayActivity player = Ktv.next(playlist);
        // The player takes the queue head: 80002 becomes the newest record and the queue count
        // drops from 2 to 1.
        assertEquals("Playing: 月亮代表我的心", text(player, R.id.tv_playing));
        assertEquals("80002", SongState.dbHelper.getRecords().get(0).get("songnumber"));
        assertEquals(1, SongState.dbHelper.getPlaylistCount());
        // The QR code is GONE inside the player.
        assertEquals(View.GONE, player.findViewById(R.id.iv_qrcode).getVisibility());
        assertTrue(Ktv.until(() -> player.player.isPlaying(), 5000));

        // vg_pause is a toggle; the second click has to resume playback, or the later waits on
        // isPlaying fail.
        player.findViewById(R.id.vg_pause).performClick();
        assertFalse(player.player.isPlaying());
        assertEquals("Play", text(player, R.id.tv_pause));
        assertEquals("Paused", Ktv.toast());
        player.findViewById(R.id.vg_pause).performClick();
        assertTrue(player.player.isPlaying());

        // One click gives mode 1 (Repeat one); three more bring the label back to List, so the
        // cycle has four modes.
        player.findViewById(R.id.vg_play_mode).performClick();
        assertEquals("Repeat one", text(player, R.id.tv_play_mode));
        // Mode 0 for getSharedPreferences is MODE_PRIVATE; the mode is stored as an int under
        // PlayMode.
        assertEquals(1, player.getSharedPreferences("config", 0).getInt("PlayMode", 0));
        for (int i = 0; i < 3; i++)
            player.findViewById(R.id.vg_play_mode).performClick();
        assertEquals("List", text(player, R.id.tv_play_mode));
        // single repeat from here on: the end of the short clip replays it instead of taking the next song
        player.findViewById(R.id.vg_play_mode).performClick();

        // Fullscreen stretches the surface to 100 % of the width; onBackPressed below shrinks it
        // back to 38 % and leaves the player open.
        player.findViewById(R.id.vg_fullscreen).performClick();
        assertTrue(player.isFullscreen);
        assertEquals(1.0f, ((ConstraintLayout.LayoutParams) player.surfaceContainer.getLayoutParams()).matchConstraintPercentWidth, 0);
        // onKeyDown is called directly, so no other view handles the key first. While RIGHT is
        // held the seek bar shows, and the position reached is saved in percent.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(View.VISIBLE, player.findViewById(R.id.vg_seek).getVisibility());
        int percent = player.progressPercent;
        // After the release and 300 ms the bar hides, and the position has to equal the one seen
        // while the key was held.
        player.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        Device.idle(300);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.vg_seek).getVisibility());
        assertEquals(percent, player.progressPercent);
        player.onBackPressed();
        assertFalse(player.isFullscreen);
        assertEquals(0.38f, ((ConstraintLayout.LayoutParams) player.surfaceContainer.getLayoutParams()).matchConstraintPercentWidth, 0);
        // replay: the same song again from its start
        assertTrue(percent > 0);
        // Replay resets progressPercent to 0 but keeps the same song.
        player.findViewById(R.id.vg_replay).performClick();
        assertEquals(0, player.progressPercent);
        assertEquals("Playing: 月亮代表我的心", text(player, R.id.tv_playing));
        assertTrue(Ktv.until(() -> player.player.isPlaying(), 5000));

        // inline search: a found song goes into the side list; a tap there moves it to the top, a long press removes it
        Ktv.type(player, "QT");
        // On the player Ktv.type adds no offset: Q is key 16 and T is key 19.
        assertTrue(Ktv.until(() -> player.songs.size() == 1, 5000));
        Ktv.click(player, R.id.rv_song, 0, false);
        assertTrue(Ktv.until(() -> player.playlist.size() == 2, 5000));
        // Row 1 of the side queue is the found song; a tap moves it to position 0, and a long
        // press on row 0 then removes it, leaving one entry.
        Ktv.click(player, R.id.rv_episode, 1, false);
        assertEquals("晴天", player.playlist.get(0).get("songname"));
        Ktv.click(player, R.id.rv_episode, 0, true);
        assertEquals(1, player.playlist.size());

        // Next plays the remaining entry and empties the side queue.
        player.findViewById(R.id.vg_next).performClick();
        assertEquals("Playing: 甜蜜蜜", text(player, R.id.tv_playing));
        assertTrue(player.playlist.isEmpty());
        assertTrue(Ktv.until(() -> player.player.isPlaying(), 5000));
        assertTrue(player.player instanceof ExoVideoPlayer);

        // original vocals off: the player switches to the second audio track (the accompaniment)
        assertTrue(Ktv.until(() -> player.player.getAudioTracks().size() == 2, 5000));
        // The switch needs the two audio tracks waited for above; track 1 is marked selected with
        // the string yes, and IsOriginal is stored as false.
        player.findViewById(R.id.vg_original).performClick();
        assertEquals("Accompaniment", text(player, R.id.tv_original));
        assertEquals("Original vocals off", Ktv.toast());
        assertEquals("yes", player.player.getAudioTracks().get(1).selected);
        assertFalse(player.getSharedPreferences("config", 0).getBoolean("IsOriginal", true));

        // the stand-in reports that the program is gone: the hint shows and the player closes
        player.tellMessage(100);
        // Lets the main looper run what message 100 posted before the toast and isFinishing are
        // read.
        Device.idle();
        // The expected hint is read from the string resource, so the test follows whatever that
        // text is.
        assertEquals(player.getString(R.string.hint_no_program), Ktv.toast());
        assertTrue(player.isFinishing());
    }
}
