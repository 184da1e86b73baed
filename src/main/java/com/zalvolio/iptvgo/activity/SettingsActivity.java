/*
 * Shows a preference screen stored in the "config" preferences file, the same file LoginActivity
 * reads for name, pass and autologin. A button gets an OpenSettingsListener. A 72dp QR code holds
 * the current account and password from AppConfig.
 */
package com.zalvolio.iptvgo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import app.util.AppUtils;

import barcode.android.encode.QrCodeEncoder;

import com.google.zxing.WriterException;
import com.zalvolio.iptvgo.R;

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
        // After recreation the FragmentManager restores the fragment itself, so it is only added
        // on the first creation.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.settings, new SettingsFragment());
            transaction.commit();
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        ImageView imageView = findViewById(R.id.iv_qrcode);
        // Example: userName "u1" and password "p1" encode as the text "u1#p1".
        String content = String.format("%s#%s", AppConfig.userName, AppConfig.password);
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(content, null, "TEXT_TYPE", AppUtils.dpToPx(72f));
        try {
            imageView.setImageBitmap(qrCodeEncoder.encode());
        } catch (WriterException e) {
            // On encoding failure the error is printed and no bitmap is set.
            e.printStackTrace();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        // 从 root_preferences 加载设置项，并保存到 "config"
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Must precede setPreferencesFromResource so the loaded items read and write "config"
            // rather than the default preferences file.
            getPreferenceManager().setSharedPreferencesName("config");
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }
    }
}
