/*
 * Types pinyin initials on the search-all keyboard and checks singers and songs. A first keyword
 * is answered over the network and cached; the same keyword typed again fills the list at once. A
 * found song toggles in the queue, a found singer opens their songs, and a keyword with no match
 * shows a toast and is stored in the database.
 */
package com.torranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalvolio.iptvgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.FilmBrief;
import app.songdata.SongState;
import device.Device;

/** Pinyin search of singers and songs, from the stand-in and then from the local cache. */
@RunWith(RobolectricTestRunner.class)
public class MtvSearchAllTest {
    @After
    public void close() {
        Ktv.closeAll();
    }

    @Test
    public void searchAddRemoveOpenSingerAndNoMatch() {
        MtvHomeActivity home = Ktv.home();
        // Entry 1 of the home opens the search-all screen.
        Ktv.click(home, R.id.rv_entry, 1, false);
        MtvSearchAllActivity search = Ktv.next(home);

        // On this screen keys are offset by 2, so T is key 21 and M key 14; the typed letters echo
        // in tv_input.
        Ktv.type(search, "TMM");
        assertEquals("TMM", ((TextView) search.findViewById(R.id.tv_input)).getText().toString());
        assertTrue(Ktv.until(() -> search.songList.size() == 1, 5000));
        Device.show(search);
        assertTrue(Device.texts(search).contains("Songs: 1"));
        assertTrue(Device.texts(search).contains("甜蜜蜜"));

        // not cached yet: the song is fetched, stored and queued
        Ktv.click(search, R.id.rv_song, 0, false);
        // 80003 is the song found for TMM.
        assertTrue(Ktv.until(() -> SongState.dbHelper.isInPlaylist("80003"), 5000));
        // the task posts its toast to the UI thread after the song is queued
        assertTrue(Ktv.until(() -> "Added to the playlist".equals(Ktv.toast()), 5000));
        // Here the count label is the bare number, without the Playlist: prefix.
        assertEquals("1", ((TextView) search.findViewById(R.id.tv_playlist_count)).getText().toString());
        // Removing and adding again happen at once, with no wait, now that the song was stored on
        // the first add.
        Ktv.click(search, R.id.rv_song, 0, false);
        assertFalse(SongState.dbHelper.isInPlaylist("80003"));
        assertEquals("Removed from the playlist", Ktv.toast());
        Ktv.click(search, R.id.rv_song, 0, false);
        assertTrue(SongState.dbHelper.isInPlaylist("80003"));

        // a keyword answered before comes from the local cache at once; a singer opens their songs
        Ktv.click(search, R.id.rv_keyboard, 1, false);
        // Key 1 empties the list, which is how each new keyword starts.
        assertTrue(search.songList.isEmpty());
        Ktv.type(search, "TMM");
        // No wait here: this keyword was answered before.
        assertEquals(1, search.songList.size());
        Ktv.click(search, R.id.rv_keyboard, 1, false);
        Ktv.type(search, "LDH");
        assertTrue(Ktv.until(() -> search.singerList.size() == 1, 5000));
        Device.show(search);
        assertTrue(Device.texts(search).contains("Singers: 1"));
        Ktv.click(search, R.id.rv_singer, 0, false);
        MtvSearchSingerSongActivity songs = Ktv.next(search);
        // The singer screen gets the singer as a FilmBrief under PEOPLE_MAP, and its map id is k1.
        assertEquals("k1", ((FilmBrief) songs.getIntent().getSerializableExtra("PEOPLE_MAP")).map.get("id"));
        // Destroys the singer's song screen and resumes the search screen.
        Ktv.back();

        Ktv.click(search, R.id.rv_keyboard, 1, false);
        Ktv.type(search, "QQQ");
        assertTrue(Ktv.until(() -> "No match found".equals(Ktv.toast()), 5000));
        assertTrue(search.singerList.isEmpty() && search.songList.isEmpty());
        // The keyword with no match is still recorded.
        assertTrue(SongState.dbHelper.hasSearchPeopleKeyword("QQQ"));
    }
}
