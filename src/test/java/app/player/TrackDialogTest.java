/*
 * The dialog's radio buttons carry their TrackInfo as view tags; listed and ids reduce both the
 * dialog and the player to ordered id lists, so a missing, extra or reordered track fails the
 * comparison.
 */
package app.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.common.ui.RangeSlider;
import com.zalvolio.iptvgo.R;

import app.cache.AppState;

import is.xyz.mpv.MPVLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * OK twice in the film player opens the track and speed dialog: it lists the audio and subtitle tracks the
 * player reports, the chosen tracks are applied at once and remembered for the film, and the speed slider
 * sets the playback speed.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackDialogTest {
    @Test
    public void choosesTracksAndSpeed() {
        // Decoder index 1 is the one DecoderTest pairs with MpvPlayer, which is why the speed is
        // read back through MPVLib at the end.
        Activity film = Screens.pick(Screens.pick(Screens.open(Screens.home(1), R.id.iv_vod), R.id.rv_brief, R.id.vg_name),
                R.id.rv_episode, R.id.tv_content);
        PlayerController player = Screens.ready(film);

        // The lone up event counts as the first OK; Screens.press adds the second, down and up,
        // and runs 400 ms of timers so the dialog exists before getLatestDialog.
        film.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Screens.press(film, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup audio = dialog.findViewById(R.id.rg_audio_track);
        RadioGroup subtitles = dialog.findViewById(R.id.rg_sub_track);
        assertEquals(ids(player.getAudioTracks()), ids(listed(audio)));
        assertEquals(ids(player.getSubtitleTracks()), ids(listed(subtitles)));
        // Button 1 must show the second audio track's label, so the player has to report at least
        // two audio tracks.
        assertEquals(player.getAudioTracks().get(1).label, ((RadioButton) audio.getChildAt(1)).getText().toString());

        ((RadioButton) audio.getChildAt(1)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.rb_sid_one)).setChecked(true);
        RangeSlider speed = dialog.findViewById(R.id.speed_slider);
        // One RIGHT step on the slider must give the speed of 1.25 checked at the end.
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the positive button before any state is read.
        Screens.advance(100);

        // The screen's private key names the film in AppState's caches: countCache holds audio
        // index 1 and countCacheAlt subtitle index 0, matching audio button 1 and rb_sid_one.
        String key = Screens.field(film, "key");
        assertEquals(Integer.valueOf(1), AppState.countCache.get(key));
        assertEquals(Integer.valueOf(0), AppState.countCacheAlt.get(key));
        assertEquals("yes", player.getAudioTracks().get(1).selected);
        assertEquals("yes", player.getSubtitleTracks().get(0).selected);
        assertEquals(1.25, MPVLib.getPropertyDouble("speed"), 0.001);
    }

    /**
     * Skips hidden and untagged children, so only buttons bound to a track are compared.
     */
    private static List<TrackInfo> listed(RadioGroup group) {
        List<TrackInfo> tracks = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE && group.getChildAt(i).getTag() != null)
                tracks.add((TrackInfo) group.getChildAt(i).getTag());
        }
        return tracks;
    }

    private static List<Integer> ids(List<TrackInfo> tracks) {
        List<Integer> ids = new ArrayList<>();
        for (TrackInfo track : tracks) ids.add(track.id);
        return ids;
    }
}
