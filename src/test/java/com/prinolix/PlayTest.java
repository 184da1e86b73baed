/*
 * The detail screen's start request is taken from Robolectric's shadow and built through an
 * ActivityController, so the test drives the player screen's lifecycle itself. The first test uses
 * the default decoder, AndroidMediaPlayer, and covers pause, the settings dialog, the saved
 * position and a seek past the end into episode 2. The second sets decodeindex 1 for MpvPlayer and
 * waits for episode 1 to end by itself.
 */
package com.prinolix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.prinolix.activity.CategoryActivity;
import com.prinolix.activity.DetailActivity;
import com.prinolix.activity.PlayActivity;
import com.zalvolio.iptvgo.R;

import app.cache.AppState;
import app.player.AndroidMediaPlayer;
import app.player.MpvPlayer;
import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * An episode plays from vodStart's port; OK pauses and resumes, MENU opens the settings; leaving saves
     * the progress and the next play resumes there; seeking to the end plays the next episode and moves the
     * detail's selection.
     */
    @Test
    public void playsEpisodes() {
        CategoryActivity category = Vod.open();
        // The title opened here has two episodes, so an end of episode 1 has a next one to go to.
        DetailActivity detail = Vod.cityStories(category);

        Vod.click(detail, detail.episodeList, 0, R.id.tv_content);
        ActivityController<PlayActivity> controller = play(detail);
        PlayActivity play = controller.get();
        assertTrue(play.player instanceof AndroidMediaPlayer);
        // Both the ready flag and isPlaying must hold before any key is pressed.
        Vod.until(() -> play.playerReady && play.player.isPlaying());
        assertEquals("City Stories  -  Episode 1", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        Vod.key(play, KeyEvent.KEYCODE_DPAD_CENTER);
        // The 400 ms lets the screen's key timer act before the play state is checked.
        Vod.run(400);
        assertFalse(play.player.isPlaying());
        Vod.key(play, KeyEvent.KEYCODE_DPAD_CENTER);
        Vod.run(400);
        assertTrue(play.player.isPlaying());
        Vod.key(play, KeyEvent.KEYCODE_MENU);
        // The dialog is taken as the settings dialog because it contains the speed slider.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.speed_slider) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // Plays 2.1 s of device clock so there is a nonzero position to save when the screen
        // closes.
        Vod.run(2100);
        play.onBackPressed();
        // Pause, stop and destroy must run before the check, which expects a value above zero at
        // index 1 of the stored durations.
        controller.pause().stop().destroy();
        assertTrue(AppState.database.getDurations(play.key)[1] > 0);

        Vod.click(detail, detail.episodeList, 0, R.id.tv_content);
        assertEquals("Playing from the last position", ShadowToast.getTextOfLatestToast());
        // The second start of the same episode must carry a PERCENT above zero, the resume point
        // taken from the saved progress.
        Intent again = Vod.started(detail);
        assertTrue(again.getIntExtra("PERCENT", 0) > 0);
        PlayActivity resumed = play(detail).get();
        // A hundred down events with no up act as a held RIGHT key, seeking far enough past the
        // end that the single up starts episode 2.
        for (int i = 0; i < 100; i++)
            resumed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        resumed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        Vod.run(300);
        assertEquals("City Stories  -  Episode 2", ((TextView) resumed.findViewById(R.id.tv_title)).getText().toString());
        // Hands the player's result intent back to the detail as the device would; selectedEpisode
        // 1 is the second entry of the zero-based list.
        Shadows.shadowOf(detail).receiveResult(again, Activity.RESULT_OK, Shadows.shadowOf(resumed).getResultIntent());
        assertEquals(1, detail.selectedEpisode);
    }

    /**
     * With the mpv decoder, episode 1 played to its end starts episode 2 by itself (toast, result
     * LINK_POSITION 1), and from then on the position clock (tickCount) counts one per second.
     */
    @Test
    public void endedEpisodeStartsTheNext() {
        // Written before Vod.open, so the player screen built later uses decoder index 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("decodeindex", "1").commit();
        CategoryActivity category = Vod.open();
        DetailActivity detail = Vod.cityStories(category);

        Vod.click(detail, detail.episodeList, 0, R.id.tv_content);
        PlayActivity play = play(detail).get();
        assertTrue(play.player instanceof MpvPlayer);
        Vod.until(() -> play.playerReady && play.player.isPlaying());
        // The result intent is set only when episode 1 has ended and the next is chosen.
        Vod.until(() -> Shadows.shadowOf(play).getResultIntent() != null);
        assertEquals(1, Shadows.shadowOf(play).getResultIntent().getIntExtra("LINK_POSITION", -1));
        assertEquals("Playing the next episode", ShadowToast.getTextOfLatestToast());
        assertEquals("City Stories  -  Episode 2", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        // Over 3000 ms of clock tickCount must rise by exactly 3, one per second.
        int ticks = play.tickCount;
        Vod.run(3000);
        assertEquals(3, play.tickCount - ticks);
    }

    /** Starts the player the detail screen asked for, as the device does, and shows it. */
    private static ActivityController<PlayActivity> play(DetailActivity detail) {
        // Pops the request the detail screen made; setup runs create, start and resume before the
        // screen is shown.
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        Device.show(controller.get());
        return controller;
    }
}
