/*
 * Drives the live channel grid opened from Home's live icon. It checks the rows and the logo, and
 * toggles a favourite with MENU and with a long press while watching the newfav file and the
 * upload. It then plays a channel by typed number and by click, and applies the index the player
 * returns to the selection.
 */
package com.zalvolio.iptvgo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.ChannelActivity;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

import app.data.AppConfig;
import app.util.AppUtils;
import device.Device;
import dnet.DualClient;

/** The live channel grid (ChannelActivity TYPE 0) opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class ChannelGridTest {
    @Test
    public void gridShowsChannelsJumpsByNumberTogglesFavouritesAndPlays() {
        HomeActivity home = Live.home("demo", "1234");
        ChannelActivity grid = (ChannelActivity) Live.open(home, R.id.iv_live);
        Device.show(grid);
        List<String> texts = Device.texts(grid);
        assertTrue(texts.toString(), texts.containsAll(List.of("News One", "Sports Two", "Kids Three", "Movies Four")));
        RecyclerView list = grid.findViewById(R.id.rv_channel);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        // Index 0 of getCompoundDrawables is the left drawable, where the row shows the channel
        // logo.
        assertNotNull("channel logo", first.getCompoundDrawables()[0]);

        // MENU on the selected channel (News One) makes it a favourite: hint, newfav file, upload
        Live.press(grid, KeyEvent.KEYCODE_MENU);
        assertEquals(grid.getString(R.string.hint_fav), Live.toast());
        assertTrue(grid.channels.get(0).isFav);
        // newfav holds channel ids, each ended by a comma; 102 was already a favourite, so adding
        // 101 gives 101,102,.
        assertEquals("101,102,", AppUtils.readText(new File(grid.getFilesDir(), "newfav")));
        // Polls the download side of the pdata endpoint for up to 3 s, until the uploaded
        // favourites include 101.
        assertTrue(Live.until(() -> DualClient.icPData(AppConfig.pdataUrl + "?which=1&side=download&type=live", 1).contains("\"101\""), 3000));
        // a long press toggles it back
        first.performLongClick();
        assertEquals(grid.getString(R.string.hint_unfav), Live.toast());
        assertEquals("102,", AppUtils.readText(new File(grid.getFilesDir(), "newfav")));

        // typing 3 plays the third channel after the 2 s timer
        Live.press(grid, KeyEvent.KEYCODE_3);
        // The typed digit shows at once; playback starts only when the 2 s timer fires.
        assertEquals("3", Live.text(grid, R.id.tv_channel_num));
        Live.later(2000);
        // getNextStartedActivity consumes the intent, so the later check sees only the click's
        // start.
        Intent play = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(TimeShiftPlayActivity.class.getName(), play.getComponent().getClassName());
        // VIDEO_INDEX is zero-based, so the third channel is index 2.
        assertEquals(2, play.getIntExtra("VIDEO_INDEX", -1));

        // a click plays the clicked channel; back from the player selects the channel that was playing
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name).performClick();
        Intent click = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(1, click.getIntExtra("VIDEO_INDEX", -1));
        // Feeds back a result as the player would on return, naming index 3 as the channel that
        // was playing.
        Shadows.shadowOf(grid).receiveResult(click, Activity.RESULT_OK, new Intent().putExtra("VIDEO_INDEX", 3));
        Device.idle(100);
        assertEquals(3, grid.selectedIndex);
        // The counter is one-based, so index 3 of four channels shows 4 / 4.
        assertEquals("4 / 4", Live.text(grid, R.id.tv_channel_index));
    }
}
