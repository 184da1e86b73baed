package com.zalvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;

import com.zalvolio.iptvgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import app.storage.AppConfig;
import device.Device;

/** The player plays an episode by its playtag, records progress on pause, and its result moves the detail. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayActivityTest {

    @Test
    public void playsFileAndUdpEpisodesAndRecordsProgress() throws Exception {
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("Films");
        VodSteps.click(home, "Movies");
        VodCategoryActivity category = (VodCategoryActivity) VodSteps.next(home);
        VodSteps.click(category, "Silver Road");
        VodFilmDetailActivity detail = (VodFilmDetailActivity) VodSteps.next(category);

        // "file": the m3u8 comes from StreamServer on loopback, which Home started
        VodSteps.click(detail, "Part 3");
        ActivityController<VodPlayActivity> controller = VodSteps.nextController(detail, VodPlayActivity.class);
        VodPlayActivity play = controller.get();
        VodSteps.until(() -> play.playUrl != null);
        assertTrue(play.playUrl.startsWith("http://127.0.0.1:21118/m3u8/hm1.m3u8?p0="));
        try (InputStream in = new URL(play.playUrl).openStream()) {
            assertTrue(new Scanner(in).useDelimiter("\\A").next().startsWith("#EXTM3U"));
        }
        VodSteps.until(() -> play.player.isPlaying());

        // OK held down (repeats 0, 1, 2) opens the speed dialog; its release is no tap, so playback goes on
        for (int repeat = 0; repeat <= 2; repeat++)
            play.dispatchKeyEvent(new KeyEvent(0, repeat * 50, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat));
        play.dispatchKeyEvent(new KeyEvent(0, 150, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        Device.idle(400); // past the 300 ms wait for a second tap
        Dialog speed = ShadowDialog.getLatestDialog();
        assertTrue(speed.isShowing() && speed.findViewById(R.id.speed_slider) != null);
        assertTrue("playback paused behind the speed dialog", play.player.isPlaying());
        VodSteps.answer(DialogInterface.BUTTON_NEGATIVE);
        controller.pause();
        try (Cursor cursor = AppConfig.database.getReadableDatabase()
                .rawQuery("select episode_watched from record where main = 'hwkdb_hm1'", null)) {
            assertTrue(cursor.moveToNext());
            assertEquals(2, cursor.getInt(0));
        }
        controller.stop().destroy();

        // "udp": the dual client's vodStart serves the stream on a local port; its end moves to the next episode
        VodSteps.click(detail, "Part 1");
        ActivityController<VodPlayActivity> udp = VodSteps.nextController(detail, VodPlayActivity.class);
        VodSteps.until(() -> udp.get().useDualClient && udp.get().player.isPlaying());
        udp.get().playNextEpisode();
        assertEquals(1, udp.get().episodeIndex);
        Activity player = udp.get();
        Shadows.shadowOf(detail).receiveResult(player.getIntent(), Shadows.shadowOf(player).getResultCode(), Shadows.shadowOf(player).getResultIntent());
        assertEquals(1, detail.selectedEpisode);
        udp.pause().stop().destroy();
    }

    @Test
    public void dualClientStateMustAllowPlay() {
        // account "limited": the client state lacks bits 0x801F, so udp/relay episodes are refused
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("limited", "0000", "Films");
        VodSteps.click(home, "Movies");
        VodCategoryActivity category = (VodCategoryActivity) VodSteps.next(home);
        VodSteps.click(category, "Silver Road");
        VodFilmDetailActivity detail = (VodFilmDetailActivity) VodSteps.next(category);
        VodSteps.click(detail, "Part 1");
        VodPlayActivity play = VodSteps.nextController(detail, VodPlayActivity.class).get();
        VodSteps.shows(play, "State 8001");
        VodSteps.until(() -> "Client state error: 8001".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(play.player.isPlaying());
    }
}
