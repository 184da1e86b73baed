/*
 * Holds the fields shared by the VOD home screens and sets their common base layout on create;
 * BaseGridActivity fills these fields from the intent.
 */
package com.zalvetor.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zalvolio.iptvgo.R;

import app.vod.ui.LocaleActivity;

public class VodBaseHomeActivity extends LocaleActivity {

    public int productType;
    public String dbSource;
    public ViewGroup anchorView;
    public int navigatorIndex;
    public String rootUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_base_home);
    }
}
