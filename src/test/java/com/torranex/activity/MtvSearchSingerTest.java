/*
 * Pages through the singer browser, then filters by area and genre tabs and by typed initials, and
 * opens a singer. Page 1 holds two singers and page 2 one. A page fetched before is shown at once
 * from the local table, and a tab filter works on the page in memory. Both tabs go back to
 * position 0 before the keyword search.
 */
package com.torranex.activity;

import static org.junit.Assert.assertEquals;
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

/** The singer browser pages the singers, filters them by area/genre tabs and typed initials. */
@RunWith(RobolectricTestRunner.class)
public class MtvSearchSingerTest {
    @After
    public void close() {
        Ktv.closeAll();
    }

    /**
     * Reads the page number label.
     */
    private static String page(MtvSearchSingerActivity singers) {
        return ((TextView) singers.findViewById(R.id.tv_page)).getText().toString();
    }

    @Test
    public void pagesTabsKeywordAndOpen() {
        MtvHomeActivity home = Ktv.home();
        Ktv.click(home, R.id.rv_entry, 2, false);
        MtvSearchSingerActivity singers = Ktv.next(home);
        assertTrue(Device.texts(singers).containsAll(java.util.Arrays.asList("All", "Mainland", "Taiwan", "Male", "Female")));
        assertTrue(Ktv.until(() -> singers.singerList.size() == 2, 5000));
        // SongState.requestCount must be exactly two once page 1 is in.
        assertEquals(2, SongState.requestCount);
        assertEquals("1", page(singers));

        // Page 2 holds one singer, and a second page-down stays on page 2, the last one.
        singers.findViewById(R.id.vg_page_down).performClick();
        assertTrue(Ktv.until(() -> singers.singerList.size() == 1, 5000));
        assertEquals("周杰伦", singers.singerList.get(0).get("name"));
        singers.findViewById(R.id.vg_page_down).performClick();
        assertEquals("2", page(singers));
        // a page fetched before comes from the people table at once
        singers.findViewById(R.id.vg_page_up).performClick();
        assertEquals("1", page(singers));
        assertEquals(2, singers.singerList.size());

        // Area tab 2 leaves one singer on page 1, and genre tab 1 then leaves none; no wait is
        // needed because nothing is fetched.
        Ktv.click(singers, R.id.rv_singer_area, 2, false);
        assertEquals(1, singers.singerList.size());
        assertEquals("邓丽君", singers.singerList.get(0).get("name"));
        Ktv.click(singers, R.id.rv_singer_genre, 1, false);
        assertEquals(0, singers.singerList.size());
        // Position 0 of each tab list lifts its filter, so the keyword search below sees every
        // singer.
        Ktv.click(singers, R.id.rv_singer_genre, 0, false);
        Ktv.click(singers, R.id.rv_singer_area, 0, false);

        Ktv.type(singers, "ZJL");
        // The wait checks both the size and the id k3, since the list may briefly hold other
        // singers.
        assertTrue(Ktv.until(() -> singers.singerList.size() == 1 && "k3".equals(singers.singerList.get(0).get("id")), 5000));
        Ktv.click(singers, R.id.rv_singer, 0, false);
        MtvSearchSingerSongActivity songs = Ktv.next(singers);
        // The opened screen gets the chosen singer under PEOPLE_MAP.
        assertEquals("k3", ((FilmBrief) songs.getIntent().getSerializableExtra("PEOPLE_MAP")).map.get("id"));
    }
}
