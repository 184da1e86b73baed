package com.zalvolio.iptvgo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.ChannelActivity;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import app.data.AppConfig;
import app.data.EpgCache;
import device.Device;

/** The live / time-shift player (TimeShiftPlayActivity TYPE 0) opened from the channel grid. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    @Test
    public void playsZapsShowsInfoAndMenuSeeksPausesAndLeavesOnAnError() {
        ChannelActivity grid = (ChannelActivity) Live.open(Live.home("demo", "1234"), R.id.iv_live);
        assertTrue(Live.until(() -> EpgCache.programGuide.containsKey("101"), 5000));
        RecyclerView list = grid.findViewById(R.id.rv_channel);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name).performClick();
        ActivityController<TimeShiftPlayActivity> controller = Live.next(grid, TimeShiftPlayActivity.class);
        TimeShiftPlayActivity p = controller.get();

        // the surface starts the stand-in's stream, and the player plays it
        assertTrue(Live.until(() -> p.player.isPlaying(), 5000));
        assertEquals("News One", Live.text(p, R.id.tv_channel));
        assertEquals("Morning News", Live.text(p, R.id.tv_playing_program));
        assertTrue(Live.text(p, R.id.tv_program1).endsWith("Weather"));
        // the timeline holds the stand-in's time-shift data of the channel (days of HH:mm / title pairs)
        assertTrue(Live.until(() -> p.timeShiftView.schedule != null, 5000));
        assertEquals(3, p.timeShiftView.schedule.size());
        assertTrue(p.timeShiftView.schedule.values().iterator().next().containsAll(List.of("08:00", "Morning News")));

        // UP and number keys change channel
        Live.press(p, KeyEvent.KEYCODE_DPAD_UP);
        Live.later(200);
        assertEquals("Sports Two", Live.text(p, R.id.tv_channel_name));
        Live.press(p, KeyEvent.KEYCODE_4);
        Live.later(2000);
        assertEquals("Movies Four", Live.text(p, R.id.tv_channel_name));
        assertTrue(Live.until(() -> p.player.isPlaying(), 5000));

        // MENU shows the group tabs and the channel list with now/next
        Live.press(p, KeyEvent.KEYCODE_MENU);
        Live.later(200);
        Device.show(p);
        assertEquals(View.VISIBLE, p.menuPanel.getVisibility());
        assertEquals(List.of("All", "Favourites", "新闻", "综合", "体育", "少儿"), p.sortNames);
        List<String> texts = Device.texts(p);
        assertTrue(texts.toString(), texts.containsAll(List.of("News One", "Kids Three")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("Cartoon Time")));
        Live.press(p, KeyEvent.KEYCODE_MENU);
        assertEquals(View.INVISIBLE, p.menuPanel.getVisibility());

        // LEFT seeks back in time, and playback restarts there; RIGHT stops at "now", which is live again
        Live.press(p, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(p.isLive);
        assertEquals(View.VISIBLE, p.controlPanel.getVisibility());
        Live.later(200);
        // the stream restarts about 20 s before now (epoch seconds)
        long now = System.currentTimeMillis() / 1000;
        assertTrue(p.playbackStartSecond <= now - 20 && p.playbackStartSecond > now - 60);
        Live.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        Live.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(p.isLive);
        Live.later(200);
        assertEquals(2115947647, p.playbackStartSecond);

        // OK pauses, OK again resumes
        assertTrue(Live.until(() -> p.player.isPlaying(), 5000));
        Live.press(p, KeyEvent.KEYCODE_DPAD_CENTER);
        Live.later(400);
        assertFalse(p.player.isPlaying());
        Live.press(p, KeyEvent.KEYCODE_DPAD_CENTER);
        Live.later(400);
        assertTrue(p.player.isPlaying());

        // an error code of the stream shows its hint and leaves the screen; the last channel is saved
        // (offline and validation codes are dropped in the first 60 s after the login's start time)
        assertTrue(Live.until(() -> AppConfig.startTime > 0, 5000));
        p.tellMessage(103);
        Device.idle();
        assertFalse(p.isFinishing());
        p.tellMessage(100);
        Device.idle();
        assertTrue(Live.toast().startsWith(p.getString(R.string.hint_no_program)));
        assertTrue(p.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("104", p.getSharedPreferences("config", Context.MODE_PRIVATE).getString("latestchannel", null));
    }

    @Test
    public void theGroupTabsAreTheAccountsAndEachListsItsChannelsOfThatGroup() {
        HomeActivity home = Live.declineUpdate(Live.home("kids", "5678"));
        assertTrue(Live.until(() -> EpgCache.channelList.size() == 1, 5000));
        ChannelActivity grid = (ChannelActivity) Live.open(home, R.id.iv_live);
        RecyclerView list = grid.findViewById(R.id.rv_channel);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name).performClick();
        TimeShiftPlayActivity p = Live.next(grid, TimeShiftPlayActivity.class).get();
        assertEquals("Kids Three", Live.text(p, R.id.tv_channel));

        // kids' channels are in groups 1, 2 (News One, filtered out for kids) and 4: no 体育 tab
        Live.press(p, KeyEvent.KEYCODE_MENU);
        Live.later(200);
        assertEquals(List.of("All", "Favourites", "新闻", "综合", "少儿"), p.sortNames);
        for (int tab = 1; tab <= p.sortNames.size(); tab++) {
            Device.idle(250);
            Live.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
            Device.show(p);
            assertEquals(tab % p.sortNames.size(), p.selectedSortIndex);
            String name = p.sortNames.get(p.selectedSortIndex);
            List<String> shown = p.epgChannels.stream().map(c -> c.videoName).collect(Collectors.toList());
            assertEquals(name, name.equals("新闻") || name.equals("综合") ? List.of() : List.of("Kids Three"), shown);
        }

        // a channel chosen from a tab keeps its list while other tabs are browsed: UP zaps within it
        p.epgList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Live.press(p, KeyEvent.KEYCODE_MENU);
        for (int tab = 0; tab < 2; tab++) {
            Device.idle(250);
            Live.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        Device.show(p);
        assertTrue(p.epgChannels.isEmpty());
        Live.press(p, KeyEvent.KEYCODE_MENU);
        Live.press(p, KeyEvent.KEYCODE_DPAD_UP);
        Live.later(200);
        assertEquals("Kids Three", Live.text(p, R.id.tv_channel_name));
    }
}
