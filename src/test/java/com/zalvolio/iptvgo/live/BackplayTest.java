/*
 * Drives the back-play flow under Robolectric through the Live and Device helpers. Home's
 * back-play icon opens the channel grid, a channel opens its list of days, and a programme opens
 * the time-shift player in TYPE 1. Each test logs in first, because the grid, the open helper and
 * the player read the account's channels from the static EpgCache that login fills. The error test
 * points the first cached channel at loopback addresses that fail, then checks the toast and that
 * the screen finishes. The last test checks which channels the grid keeps and which row it
 * selects.
 */
package com.zalvolio.iptvgo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.BackplayActivity;
import com.zalvolio.iptvgo.activity.ChannelActivity;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;
import com.zalvolio.iptvgo.coredata.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import app.data.AppConfig;
import app.data.EpgCache;
import device.Device;

/** Back-play, from Home's back-play grid to a programme played from its start. */
@RunWith(RobolectricTestRunner.class)
public class BackplayTest {
    @Test
    public void gridListsBackplayChannelsDaysShowProgrammesAndAProgrammePlaysWithinItsDay() throws Exception {
        // Live.open clicks the icon, waits up to 3 s for the started intent and builds the
        // activity it names.
        ChannelActivity grid = (ChannelActivity) Live.open(Live.home("demo", "1234"), R.id.iv_backplay);
        assertEquals("Playback", Live.text(grid, R.id.tv_channel_type));
        List<String> texts = Device.texts(grid);
        assertTrue(texts.toString(), texts.containsAll(List.of("News One", "Sports Two", "Kids Three")));
        // Movies Four belongs to the account but has no back-play, so the grid leaves it out.
        assertFalse(texts.contains("Movies Four"));
        RecyclerView channels = grid.findViewById(R.id.rv_channel);
        channels.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_name).performClick();
        BackplayActivity days = Live.next(grid, BackplayActivity.class).get();
        assertEquals("Kids Three", Live.text(days, R.id.tv_channel));

        // the days come newest first; the newest is shown first
        assertTrue(Live.until(() -> days.dates.size() == 4, 5000));
        // Lets queued main-looper work run before the screen is laid out and its texts are read.
        Live.later(100);
        Device.show(days);
        String today = days.dates.get(0);
        // The dates compare as strings, and the test needs index 1 to sort before index 0, so the
        // list runs newest first.
        assertTrue(days.dates.get(1).compareTo(today) < 0);
        // The grid's label still equals the back-play string resource after the day list has
        // opened.
        assertEquals(days.getString(R.string.txt_playback), Live.text(grid, R.id.tv_channel_type));
        assertTrue(Device.texts(days).stream().anyMatch(t -> t.startsWith("08:00") && t.endsWith("Cartoon Time")));
        // LEFT wraps to the oldest day, which has no programmes: 24 placeholder rows
        Live.later(250);
        // From index 0, LEFT wraps to index 3, the last and oldest of the four dates; the 250 ms
        // wait above lets this step count.
        Live.press(days, KeyEvent.KEYCODE_DPAD_LEFT);
        Device.idle();
        assertEquals(3, days.selectedDate);
        // Each of the 24 hour rows fills three entries, so 24 × 3 = 72. The last row starts at 23
        // × 3 = 69 with its time and ends at 71 with the no-EPG hint.
        assertEquals(72, days.currentPrograms.size());
        assertEquals("23:00", days.currentPrograms.get(69));
        assertEquals(days.getString(R.string.txt_no_epg), days.currentPrograms.get(71));
        Device.idle(250); // one day step per 200 ms
        // RIGHT from index 3 wraps forward to index 0, today.
        Live.press(days, KeyEvent.KEYCODE_DPAD_RIGHT);
        Device.show(days);
        assertEquals(0, days.selectedDate);

        // a programme plays from its start in the player TYPE 1
        Device.show(days);
        RecyclerView programmes = days.findViewById(R.id.rv_program);
        programmes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content).performClick();
        TimeShiftPlayActivity p = Live.next(days, TimeShiftPlayActivity.class).get();
        Intent intent = p.getIntent();
        assertEquals(1, intent.getIntExtra("TYPE", -1));
        assertEquals(today, intent.getStringExtra("DATE"));
        // The expected start is today's date joined to 08:00, parsed and cut to epoch seconds.
        // 28800 s is eight hours, so start - 28800 is 00:00 of that day, where the stream begins.
        long start = AppConfig.dateTimeFormat.parse(today + "08:00").getTime() / 1000;
        assertEquals(start, intent.getLongExtra("CURRENT_SECOND", 0));
        assertEquals(start - 28800, p.playbackStartSecond);
        assertEquals("Kids Three", Live.text(p, R.id.tv_channel_name));
        assertTrue(Live.until(() -> p.player.isPlaying(), 5000));
        assertFalse(p.isLive);
        // seeking back stops at the start of that day
        for (int i = 0; i < 60; i++)
            p.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, i));
        // The key-up after 60 repeated key-downs commits the seek, which stops at second 0 instead
        // of going before the day.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, p.currentSecond);
        Live.later(200);
        // After the restart delay, the stream again begins eight hours before baseSecond.
        assertEquals(p.baseSecond - 28800, p.playbackStartSecond);
    }

    @Test
    public void aNetworkOrParseErrorShowsItsHintAndClosesTheScreen() {
        // Login fills EpgCache.channelList, which open reads.
        Live.home("demo", "1234");
        // The loopback server answers this path with 404, and the screen adds that code to the
        // network hint.
        BackplayActivity missing = open("http://127.0.0.1:8380/playback/999.xml");
        assertTrue(Live.until(missing::isFinishing, 5000));
        assertEquals(missing.getString(R.string.hint_check_network) + "-404", Live.toast());

        // This address serves a playlist, not XML, so parsing fails and the parse-error hint shows
        // instead.
        BackplayActivity broken = open("http://127.0.0.1:8380/m3u8/hm1.m3u8");
        assertTrue(Live.until(broken::isFinishing, 5000));
        assertEquals(broken.getString(R.string.hint_parsexml_error), Live.toast());
    }

    /**
     * Overwrites the playback URL of the first cached channel in place, so later code in the same
     * process sees the change. It then starts the day list for that channel directly.
     */
    static BackplayActivity open(String playbackUrl) {
        Channel channel = EpgCache.channelList.get(0);
        channel.playbackUrl = playbackUrl;
        return Device.start(BackplayActivity.class, new Intent().putExtra("CHANNEL", channel));
    }

    @Test
    public void gridListsOnlyTheAccountsChannelsAndSelectsThePlayedOneOnlyWhereItIsListed() {
        // kids: News One is removed from the account's channels, back-play included
        HomeActivity kidsHome = Live.declineUpdate(Live.home("kids", "5678"));
        ChannelActivity kids = (ChannelActivity) Live.open(kidsHome, R.id.iv_backplay);
        assertEquals(List.of("Kids Three"), kids.channels.stream().map(c -> c.videoName).collect(Collectors.toList()));

        // demo played Movies Four, which has no back-play: the grid keeps its first channel, and MENU toggles that one
        HomeActivity home = Live.relogin(kidsHome, "demo", "1234");
        ChannelActivity live = (ChannelActivity) Live.open(home, R.id.iv_live);
        ((RecyclerView) live.findViewById(R.id.rv_channel)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_name).performClick();
        // Pausing, stopping and destroying the player ends it as the device would, so Movies Four
        // has been played before the back-play grid opens.
        Live.next(live, TimeShiftPlayActivity.class).pause().stop().destroy();
        ChannelActivity grid = (ChannelActivity) Live.open(home, R.id.iv_backplay);
        Live.later(100);
        Live.press(grid, KeyEvent.KEYCODE_MENU);
        // The played channel isn't listed, so the selection stays at index 0, and MENU has turned
        // on News One's favourite flag.
        assertEquals(0, grid.selectedIndex);
        assertEquals("News One", grid.channels.get(0).videoName);
        assertTrue(grid.channels.get(0).isFav);
    }
}
