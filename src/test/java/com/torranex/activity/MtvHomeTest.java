/*
 * Drives the karaoke home through Ktv and checks the catalogue in the static SongState that
 * startup fills. It then writes a row straight into the record table, leaves the home and comes
 * back to show the row in the records panel. A tap on a record toggles that song in and out of the
 * queue, with a toast each time. A long press deletes the record from the list and from the
 * database.
 */
package com.torranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.songdata.SongState;
import device.Device;

/** The karaoke home loads the areas and genres, shows its four entries and the latest records. */
@RunWith(RobolectricTestRunner.class)
public class MtvHomeTest {
    /**
     * Runs after each test, even one that failed, so every screen that Ktv opened is destroyed
     * before the next test logs in again.
     */
    @After
    public void close() {
        Ktv.closeAll();
    }

    @Test
    public void entriesCategoriesAndRecords() {
        MtvHomeActivity home = Ktv.home();
        // containsAll only asks that these four labels are present, so their order and any other
        // texts on screen don't matter.
        assertTrue(Device.texts(home).containsAll(Arrays.asList("Start singing", "Pinyin", "Singers", "Scan to order")));
        // Copying through toArray compares the order of the items, whatever collection type
        // SongState uses.
        assertEquals(Arrays.asList("Mainland", "Taiwan"), Arrays.asList(SongState.areas.toArray()));
        assertEquals(Arrays.asList("Male", "Female"), Arrays.asList(SongState.genres.toArray()));
        // The singer address is a format string with one integer slot.
        assertEquals("/ktv/singer/%d.xml", SongState.singerUrlFormat);
        // With no records yet the panel is INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.vg_record).getVisibility());

        // a song sung before (the player writes the record) shows up when the home screen is back
        SongState.dbHelper.getWritableDatabase().execSQL("insert into record(songnumber, filmid, songname, singername, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel, addtime) values('80001', 's1', 'Song One', 'Singer One', 'cn', 'MTV', 'udp://ktv.example:9300/ktv/s1', '', '', 'udp', '96', '54', '4', '2', 1)");
        // The test relies on the home being restarted and resumed by Ktv.back to pick up the row
        // inserted above; before this round trip the panel was still invisible.
        Ktv.click(home, R.id.rv_entry, 1, false);
        Ktv.next(home);
        Ktv.back();
        assertEquals(View.VISIBLE, home.findViewById(R.id.vg_record).getVisibility());
        assertTrue(Device.texts(home).contains("Song One"));

        // A tap is a toggle keyed by the record's songnumber: the first tap queues 80001, the
        // second removes it.
        Ktv.click(home, R.id.rv_record, 0, false);
        assertTrue(SongState.dbHelper.isInPlaylist("80001"));
        assertEquals("Added to the playlist", Ktv.toast());
        Ktv.click(home, R.id.rv_record, 0, false);
        assertFalse(SongState.dbHelper.isInPlaylist("80001"));
        assertEquals("Removed from the playlist", Ktv.toast());

        // A long press removes the record itself; the adapter count and getRecords must both reach
        // zero.
        Ktv.click(home, R.id.rv_record, 0, true);
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv_record)).getAdapter().getItemCount());
        assertTrue(SongState.dbHelper.getRecords().isEmpty());
    }
}
