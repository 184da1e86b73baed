package com.zalvolio.iptvgo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import c.h.b.i_2;
import c.l.b.y;
import c.r.f_2;
import c.r.j_2;

import com.zalvolio.iptvgo.R;

import d.d.c.h_2;
import app.task.OpenSettingsListener;
import app.task.BaseLocaleActivity;
import app.data.AppConfig;

/**
 * 应用设置界面。
 */

public class SettingsActivity extends BaseLocaleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Button btn_system_settings = findViewById(R.id.btn_system_settings);
        btn_system_settings.setOnClickListener(new OpenSettingsListener(this));
        // Added only on first creation. After recreation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            y transaction = new c.l.b.a_2(l());
            transaction.e(R.id.settings, new SettingsFragment());
            transaction.c();
        }
        c.b.c.a_2 ab = q();
        if (ab != null) {
            ab.d(true);
        }
        ImageView imageView = findViewById(R.id.iv_qrcode);
        // The server URL and user agent joined by '#', so "A" and "B" give "A#B".
        String content = String.format("%s#%s", AppConfig.serverUrl, AppConfig.userAgent);
        b.a.a.a_2 qrCodeEncoder = new b.a.a.a_2(content, null, "TEXT_TYPE", i_2.s(72f));
        try {
            imageView.setImageBitmap(qrCodeEncoder.a());
        } catch (h_2 e) {
            e.printStackTrace();
        }
    }

    public static class SettingsFragment extends f_2 {

        // 从 root_preferences 加载设置项，并保存到 "config"
        @Override
        public void I0(Bundle savedInstanceState, String rootKey) {
            j_2 manager = V;
            // Settings are stored in the "config" file, the same one LoginActivity reads its saved
            // values from.
            manager.f = "config";
            manager.c = null;
            Context context = l();
            manager.e = true;
            c.r.i_2 inflater = new c.r.i_2(context, manager);
            XmlResourceParser parser = context.getResources().getXml(R.xml.root_preferences);
            Preference inflatedPref;
            try {
                inflatedPref = inflater.c(parser, null);
            } finally {
                // The parser is closed even when inflation throws.
                parser.close();
            }
            PreferenceScreen inflated = (PreferenceScreen) inflatedPref;
            Preference root = inflated;
            root.o(manager);
            SharedPreferences.Editor editor = manager.d;
            if (editor != null) {
                editor.apply();
            }
            boolean changed = false;
            manager.e = false;
            // A non-null rootKey selects a nested screen. A key that is not a PreferenceScreen
            // throws IllegalArgumentException.
            if (rootKey != null) {
                root = inflated.G(rootKey);
                if (!(root instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                }
            }
            PreferenceScreen preferenceScreen = (PreferenceScreen) root;
            j_2 currentManager = V;
            PreferenceGroup current = currentManager.g;
            // The old screen gets s() only when a different one replaces it.
            if (preferenceScreen != current) {
                if (current != null) {
                    current.s();
                }
                currentManager.g = preferenceScreen;
                changed = true;
            }
            if (changed && preferenceScreen != null) {
                X = true;
                // Message 1 is posted only if none is already queued, so repeated calls do not
                // pile up messages.
                if (Y && !a0.hasMessages(1)) {
                    a0.obtainMessage(1).sendToTarget();
                }
            }
        }

        @Override
        public void h0(View view, Bundle savedInstanceState) {
            super.h0(view, savedInstanceState);
        }
    }
}
