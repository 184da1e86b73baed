/*
 * Drives the 4K channel screen opened from Home's 4K icon. It covers playing a channel with its
 * EPG lines and progress bar, the audio-track dialog, favourites stored and uploaded, category
 * cycling through a password-locked category, the offline message, and favourites kept across an
 * account switch. The click helper lays the screen out before picking a view holder, and the
 * password helper fills in and confirms the latest dialog. The playlist state lives in the static
 * Store and Config classes, which the tests read after Home has loaded them.
 */
package com.zalvolio.iptvgo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.PlayWithEpgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.data.AppConfig;
import app.playlist.Config;
import app.playlist.Store;
import device.Device;
import dnet.DualClient;

/** The 4K channels with EPG (PlayWithEpgActivity) opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class PlayWithEpgTest {
    /**
     * Device.show runs first because findViewHolderForAdapterPosition returns null for rows the
     * RecyclerView hasn't laid out.
     */
    static void click(PlayWithEpgActivity p, int position, boolean longPress) {
        Device.show(p);
        RecyclerView list = p.findViewById(R.id.rv_channels);
        if (longPress)
            list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        else
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Device.idle();
    }

    static void password(String text) {
        // Relies on the password prompt being the dialog shown most recently.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    @Test
    public void categoriesCycleLockedOneNeedsThePasswordChannelPlaysWithEpgAndFavouritesToggle() {
        HomeActivity home = Live.home("demo", "1234");
        // the mpv decoder, which reports the stream's audio tracks
        home.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("decodeindex", "1").commit();
        PlayWithEpgActivity p = (PlayWithEpgActivity) Live.open(home, R.id.iv_4k);
        // Waits up to 5 s for the playlist accounts to include uhd201 before reading the screen.
        assertTrue(Live.until(() -> Store.accounts != null && Store.accounts.containsKey("uhd201"), 5000));
        Device.show(p);
        assertEquals("UHD", Live.text(p, R.id.tv_categoryName));
        assertTrue(Device.texts(p).containsAll(List.of("Nature 4K", "City 4K")));

        // a channel plays; the EPG lines and the progress bar show its now/next
        click(p, 0, false);
        Live.later(200);
        assertTrue(Live.until(() -> p.player.isPlaying(), 5000));
        assertEquals("Nature 4K", Live.text(p, R.id.tv_epg_channel_name));
        assertTrue(Live.text(p, R.id.tv_epg_first).endsWith("Oceans"));
        assertTrue(Live.text(p, R.id.tv_epg_second).endsWith("Mountains"));
        // A fraction strictly between 0 and 1 means the current programme is part-way through.
        assertTrue(p.progressView.percent > 0 && p.progressView.percent < 1);

        // RIGHT with the menu closed opens the audio-track dialog listing the player's tracks
        click(p, 0, false);
        assertTrue(p.menuHidden);
        Live.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        AlertDialog tracks = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioButton first = tracks.findViewById(R.id.rb_aid_one);
        // The first radio button carries the label of the player's first audio track.
        assertEquals(p.player.getAudioTracks().get(0).label, first.getText().toString());
        tracks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK brings the menu back.
        Live.press(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(p.menuHidden);

        // a long press makes it a favourite: stored in FavoritesDb, shown in the favourites category, uploaded
        click(p, 0, true);
        // After the long press, the first channel of the first hidden category must be among
        // Store's favourites.
        assertTrue(Store.containsChannel(Store.hiddenCategories.get(0).channels.get(0)));
        // Polls the upload for up to 3 s until it lists the channel as UHD-Nature 4K-0.
        assertTrue(Live.until(() -> DualClient.icPData(Config.pdataUrl + "?which=1&side=download&type=live", 1).contains("UHD-Nature 4K-0"), 3000));

        // RIGHT goes to the locked category, which asks the password 666666
        Live.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("UHD Locked", Live.text(p, R.id.tv_categoryName));
        click(p, 0, false);
        // A wrong password shows a toast and leaves the password prompt in place.
        password("123456");
        assertEquals(p.getString(R.string.hint_wrong_input_password), Live.toast());
        assertTrue(Device.texts(p).contains(p.getString(R.string.hint_input_password)));
        click(p, 0, false);
        // The right password unlocks the category, whose channel then shows in the list.
        password("666666");
        Device.show(p);
        assertTrue(Device.texts(p).contains("Night 4K"));
        // the next category is the favourites; LEFT cycles back
        Live.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Favourites", Live.text(p, R.id.tv_categoryName));
        Device.show(p);
        assertTrue(Device.texts(p).contains("Nature 4K"));
        // From Favourites, RIGHT wraps to the first category, and LEFT from there wraps back.
        Live.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("UHD", Live.text(p, R.id.tv_categoryName));
        Live.press(p, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Favourites", Live.text(p, R.id.tv_categoryName));
    }

    /** The library's offline message while the panel is hidden shows its hint and closes the screen. */
    @Test
    public void anOfflineMessageWithThePanelHiddenShowsTheHintAndClosesTheScreen() {
        PlayWithEpgActivity p = (PlayWithEpgActivity) Live.open(Live.home("demo", "1234"), R.id.iv_4k);
        click(p, 0, false);
        // The second click on the playing channel hides the panel, which is the state this test
        // needs.
        click(p, 0, false);
        assertTrue(p.menuHidden);
        // offline and validation codes are dropped in the first 60 s after the login's start time
        assertTrue(Live.until(() -> AppConfig.startTime > 0 && Config.expireTime == AppConfig.startTime, 5000));
        // Idles for the rest of the 60 s window counted from Config.expireTime, so code 4 is no
        // longer dropped.
        Device.idle(60_000 - (System.currentTimeMillis() - Config.expireTime));
        // The message arrives from a separate thread; the test then polls for up to 3 s for the
        // screen to finish.
        new Thread(() -> p.tellMessage(4)).start();
        assertTrue(Live.until(p::isFinishing, 3000));
        assertEquals(p.getString(R.string.hint_offline_error), Live.toast());
    }

    @Test
    public void aFavouriteIsListedAgainAfterTheAccountIsSwitchedAndBack() {
        HomeActivity home = Live.declineUpdate(Live.home("kids", "5678"));
        PlayWithEpgActivity p = (PlayWithEpgActivity) Live.open(home, R.id.iv_4k);
        // Position 1 is City 4K; the long press makes it a favourite of the kids account.
        click(p, 1, true);
        assertTrue(Live.until(() -> DualClient.icPData(Config.pdataUrl + "?which=1&side=download&type=live", 1).contains("UHD-City 4K-0"), 3000));

        // Home downloads the favourites of the account that logs in
        HomeActivity kids = Live.declineUpdate(Live.relogin(Live.relogin(home, "demo", "1234"), "kids", "5678"));
        PlayWithEpgActivity again = (PlayWithEpgActivity) Live.open(kids, R.id.iv_4k);
        // LEFT from the first category wraps to Favourites.
        Live.press(again, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Favourites", Live.text(again, R.id.tv_categoryName));
        // The favourites arrive after the screen opens, so each poll lays the list out again
        // before reading its texts.
        assertTrue(Live.until(() -> {
            Device.show(again);
            return Device.texts(again).contains("City 4K");
        }, 5000));
    }
}
