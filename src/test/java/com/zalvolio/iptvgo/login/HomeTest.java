package com.zalvolio.iptvgo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.ChannelActivity;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.LoginActivity;
import com.zalvolio.iptvgo.activity.SettingsActivity;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.data.AppConfig;
import app.data.EpgCache;
import app.util.AppUtils;
import device.Device;

/** The Home screen after login, its background work and its menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static Intent click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheAccountAuthenticatesSyncsFavouritesAndOpensEachEntry() {
        HomeActivity home = Flow.home("demo", "1234");
        assertEquals("demo", text(home, R.id.tv_account));
        assertTrue(text(home, R.id.tv_expire).startsWith("Valid until: "));
        assertEquals("v2026.6.29", text(home, R.id.tv_version));
        assertEquals("Demo line-up, help: support@provider.example", text(home, R.id.tv_contact));
        assertFalse(text(home, R.id.tv_ip).isEmpty());
        assertFalse(text(home, R.id.tv_time).isEmpty());
        assertTrue(Flow.until(() -> AppConfig.startTime > 0, 5000));
        // the stand-in's favourites of demo come down into the local tables
        assertTrue(Flow.until(() -> "102,".equals(AppUtils.readText(new File(home.getFilesDir(), "newfav"))), 5000));
        assertTrue(EpgCache.sortedChannels.contains(EpgCache.channelByName.get("102")));

        // the remote's focus shows on the entry it is on, in another colour than the others
        home.findViewById(R.id.iv_vod).requestFocus();
        assertEquals(home.getColor(R.color.home_entry_focused), ((ColorDrawable) home.findViewById(R.id.iv_vod).getBackground().getCurrent()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) home.findViewById(R.id.iv_live).getBackground().getCurrent()).getColor());

        Intent live = click(home, R.id.iv_live);
        assertEquals(ChannelActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(0, live.getIntExtra("TYPE", -1));
        assertEquals(1, click(home, R.id.iv_backplay).getIntExtra("TYPE", -1));
        assertEquals(SettingsActivity.class.getName(), click(home, R.id.iv_setting).getComponent().getClassName());

        home.findViewById(R.id.iv_login).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Intent relogin = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertTrue(relogin.getBooleanExtra("DISABLE_AUTO_LOGIN", false));
    }

    @Test
    public void filteredChannelsGoAndMenusHintWithoutChannelsOrBeforeLeaving() {
        HomeActivity kids = Flow.home("kids", "5678");
        assertTrue(Flow.until(() -> !EpgCache.channelByName.containsKey("101") && EpgCache.channelList.size() == 1, 5000));

        HomeActivity notice = Flow.home("notice", "0000");
        assertEquals("Service maintenance tonight 02:00-04:00", text(notice, R.id.tv_push));
        assertEquals("Please log in again", text(notice, R.id.tv_expire));
        notice.findViewById(R.id.iv_live).performClick();
        assertEquals("Please log in again", Flow.toast());
        notice.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit the application?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    }
}
