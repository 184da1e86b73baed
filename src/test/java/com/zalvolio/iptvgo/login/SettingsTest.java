package com.zalvolio.iptvgo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.LoginActivity;
import com.zalvolio.iptvgo.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Locale;

import device.Device;

/** The settings screen, stored in "config" and applied by the screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static SettingsActivity open(HomeActivity home) {
        Flow.until(() -> app.data.AppConfig.startTime > 0, 5000);
        home.findViewById(R.id.iv_setting).performClick();
        return (SettingsActivity) Device.next(home);
    }

    static PreferenceFragmentCompat fragment(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void preferencesAreStoredInConfigAndTheLanguageIsAppliedByTheScreens() {
        HomeActivity home = Flow.home("demo", "1234");
        SettingsActivity settings = open(home);
        PreferenceFragmentCompat prefs = fragment(settings);
        assertEquals("config", prefs.getPreferenceManager().getSharedPreferencesName());
        for (String key : new String[]{"lang", "fontsize", "decodeindex", "autologin", "forceipv4", "showapps", "allowexit", "HideCR"})
            assertNotNull(key, prefs.findPreference(key));
        assertNotNull(((ImageView) settings.findViewById(R.id.iv_qrcode)).getDrawable());
        settings.findViewById(R.id.btn_system_settings).performClick();
        assertEquals("android.settings.SETTINGS", Shadows.shadowOf(settings).getNextStartedActivity().getAction());

        ((TwoStatePreference) prefs.findPreference("autologin")).setChecked(false);
        assertFalse(settings.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("autologin", true));
        ((ListPreference) prefs.findPreference("lang")).setValue("2");
        settings.finish();

        // back on Home, the new language sends the app through Login again, which now speaks English
        home.onResume();
        Intent again = Shadows.shadowOf(home).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("FORCE_AUTO_LOGIN", false));
        LoginActivity login = Device.start(LoginActivity.class, again);
        assertEquals(Locale.US, login.getResources().getConfiguration().getLocales().get(0));
    }
}
