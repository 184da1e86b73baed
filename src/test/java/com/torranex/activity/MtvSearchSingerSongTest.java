/*
 * Opens the second singer's songs from the singer browser. The fetched songs are shown and the
 * singer is stored in the database. Typed initials filter the fetched list locally; a tap on a
 * song toggles it in the queue, and key 1 brings back the full list.
 */
package com.torranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvolio.iptvgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.songdata.SongState;
import device.Device;

/** A singer's songs are fetched and cached, filtered by initials, and added to or removed from the queue. */
@RunWith(RobolectricTestRunner.class)
public class MtvSearchSingerSongTest {
    @After
    public void close() {
        Ktv.closeAll();
    }

    @Test
    public void listFilterAndToggle() {
        MtvHomeActivity home = Ktv.home();
        // Entry 2 of the home opens the singer browser, and its row 1 is the singer with id k2.
        Ktv.click(home, R.id.rv_entry, 2, false);
        MtvSearchSingerActivity singers = Ktv.next(home);
        assertTrue(Ktv.until(() -> singers.singerList.size() == 2, 5000));
        Ktv.click(singers, R.id.rv_singer, 1, false);
        MtvSearchSingerSongActivity songs = Ktv.next(singers);
        assertTrue(Ktv.until(() -> songs.songList.size() == 2, 5000));
        Device.show(songs);
        assertTrue(Device.texts(songs).contains("月亮代表我的心"));
        // Fetching the songs also stores the singer under k2.
        assertTrue(SongState.dbHelper.hasSinger("k2"));

        Ktv.type(songs, "TM");
        // The filter works on the list already loaded, so there is no wait: 2 songs become 1.
        assertEquals(1, songs.songList.size());
        assertEquals("甜蜜蜜", songs.songList.get(0).get("songname"));
        Ktv.click(songs, R.id.rv_singer_song, 0, false);
        assertTrue(SongState.dbHelper.isInPlaylist("80003"));
        assertEquals("Added to the playlist", Ktv.toast());
        Ktv.click(songs, R.id.rv_singer_song, 0, false);
        assertFalse(SongState.dbHelper.isInPlaylist("80003"));
        assertEquals("Removed from the playlist", Ktv.toast());

        // Key 1 clears the initials and restores both songs.
        Ktv.click(songs, R.id.rv_keyboard, 1, false);
        assertEquals(2, songs.songList.size());
    }
}
