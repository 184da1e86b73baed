package com.zalvolio.iptvgo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.ChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.AppConfig;
import app.data.EpgCache;
import app.task.ChannelDataRefreshTask;

/** The grid's EPG refresh, from the stand-in (icStatic) and over HTTP from epg.example's loopback server. */
@RunWith(RobolectricTestRunner.class)
public class EpgRefreshTest {
    @Test
    public void refreshLoadsNowAndNextByIcStaticThenWaitsTenMinutesAndAlsoReadsTheHttpGuide() {
        // the guide of an earlier test in this process is not this one's
        EpgCache.lastUpdateTime = 0;
        EpgCache.programGuide.clear();
        ChannelActivity grid = (ChannelActivity) Live.open(Live.home("demo", "1234"), R.id.iv_live);
        // opening the grid refreshes at once through the native client (autoPlay)
        assertTrue(Live.until(() -> EpgCache.programGuide.size() == 4, 5000));
        assertEquals("Morning News", EpgCache.programGuide.get("101").firstTitle);
        assertEquals("Tennis Highlights", EpgCache.programGuide.get("102").secondTitle);
        assertTrue(System.currentTimeMillis() - EpgCache.lastUpdateTime < 60_000);

        // within 10 minutes of the last load a refresh does nothing
        EpgCache.programGuide.clear();
        new ChannelDataRefreshTask(grid).run();
        assertTrue(EpgCache.programGuide.isEmpty());

        // the HTTP path reads All_cn.xml from the address getPositiveIp gives for epg.example
        AppConfig.autoPlay = false;
        try {
            EpgCache.lastUpdateTime = 0;
            new ChannelDataRefreshTask(grid).run();
            assertTrue(Live.until(() -> EpgCache.programGuide.size() == 4, 5000));
            assertEquals("Cartoon Time", EpgCache.programGuide.get("103").firstTitle);
        } finally {
            AppConfig.autoPlay = true;
        }
    }
}
