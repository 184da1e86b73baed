package app.player;

import android.app.Activity;
import android.view.KeyEvent;

import com.zalvolio.iptvgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each "decodeindex" choice plays a live channel in TimeShiftPlayActivity and a film in PlayActivity from the
 * stand-in's loopback streams: ready and playing, OK pauses (the position stands) and resumes, and a seek
 * (LEFT in the live screen, RIGHT in the film) restarts the stream from the stand-in at the new place.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
    @Test
    public void systemMediaPlayer() {
        playsLiveAndFilm(0, AndroidMediaPlayer.class);
    }

    @Test
    public void mpv() {
        playsLiveAndFilm(1, MpvPlayer.class);
    }

    @Test
    public void exoPlayer() {
        playsLiveAndFilm(2, ExoVideoPlayer.class);
    }

    @Test
    public void vlc() {
        playsLiveAndFilm(3, VlcPlayer.class);
    }

    private void playsLiveAndFilm(int decoder, Class<?> type) {
        Activity home = Screens.home(decoder);
        Activity live = Screens.pick(Screens.open(home, R.id.iv_live), R.id.rv_channel, R.id.tv_name);
        plays(live, type, KeyEvent.KEYCODE_DPAD_LEFT);
        live.finish();
        Activity film = Screens.pick(Screens.pick(Screens.open(home, R.id.iv_vod), R.id.rv_brief, R.id.vg_name),
                R.id.rv_episode, R.id.tv_content);
        plays(film, type, KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    private void plays(Activity screen, Class<?> type, int seekKey) {
        PlayerController player = Screens.ready(screen);
        assertTrue(type.isInstance(player));
        String url = Screens.source(player);
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+"));
        assertTrue(player.isPlaying());

        Screens.press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.isPlaying());
        long position = player.getTimePos();
        Screens.advance(1000);
        assertEquals(position, player.getTimePos());
        Screens.press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isPlaying());

        Screens.press(screen, seekKey);
        assertNotEquals(url, Screens.source(Screens.ready(screen)));
        assertTrue(player.isPlaying());
    }
}
