/*
 * Builds a search keyword from an on-screen key grid and runs the search on a background pool.
 * onCreate reads the product type, source, scope and Vod type from the intent and sets the
 * product-specific subtitle and hint. It also builds 39 key entries that KeywordPickListener
 * handles. search and setInputEnabled work together: search disables input and shows the progress
 * bar before submitting SearchTask.
 */
package com.zalvetor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.storage.AppConfig;
import app.vod.adapter.BaseVodAdapter;
import app.vod.adapter.SingleKeyAdapter;
import app.vod.ui.KeywordPickListener;
import app.vod.ui.LocaleActivity;
import app.vod.ui.SearchSubmitListener;
import app.vod.ui.SearchTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodSearchActivity extends LocaleActivity {

    public int productType, dbScope;
    public String vodType, dbSource;
    public String keyword = "";

    public EditText searchInput;
    public ProgressBar progressBar;
    public ViewGroup searchButton;

    public ExecutorService executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_search);

        productType = getIntent().getIntExtra("PRODUCT_TYPE", 0);
        dbSource = getIntent().getStringExtra("DB_SOURCE");
        dbScope = getIntent().getIntExtra("DB_SCOPE", 0);
        vodType = getIntent().getStringExtra("VOD_TYPE");
        // A missing or empty VOD_TYPE becomes all.
        if (TextUtils.isEmpty(vodType)) {
            vodType = "all";
        }
        String searchScope = getIntent().getStringExtra("SEARCH_SCOPE");

        searchInput = findViewById(R.id.et_search);
        progressBar = findViewById(R.id.pb);
        searchButton = findViewById(R.id.vg_search);
        searchButton.setOnClickListener(new SearchSubmitListener(this));

        if (productType == 1) {
            TextView tvSubtitle = findViewById(R.id.tv_subtitle);
            // Without a SEARCH_SCOPE extra the product's fixed subtitle is used; otherwise the
            // scope text itself is shown.
            if (TextUtils.isEmpty(searchScope)) {
                tvSubtitle.setText(R.string.txt_vod_search_subtitle_hwk);
            } else {
                tvSubtitle.setText(searchScope);
            }
            ((TextView) findViewById(R.id.tv_hint)).setText(R.string.txt_vod_search_hint_hwk);
        }

        ViewGroup panelKeyboard = findViewById(R.id.panelKeyboard);

        // The text field starts disabled, and setInputEnabled only changes it once
        // AppConfig.initialized is true.
        searchInput.setEnabled(false);
        List<Map<String, String>> keys = new ArrayList<>();
        // Codes 65 to 90 are the letters A to Z, so 26 letter keys come first, followed by the 10
        // digit keys 0 to 9.
        for (int i = 65; i <= 90; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("key", String.valueOf((char) i));
            keys.add(map);
        }
        for (int i = 0; i <= 9; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("key", String.valueOf(i));
            keys.add(map);
        }
        // Three more entries carry the icon indexes 0, 1 and 2 instead of a key, bringing the list
        // to 39 entries, which 13 divides into exactly 3.
        Map<String, String> map1 = new HashMap<>();
        map1.put("icon", String.valueOf(0));
        keys.add(map1);
        Map<String, String> map2 = new HashMap<>();
        map2.put("icon", String.valueOf(1));
        keys.add(map2);
        Map<String, String> map3 = new HashMap<>();
        map3.put("icon", String.valueOf(2));
        keys.add(map3);

        BaseVodAdapter keyboardAdapter = new SingleKeyAdapter(keys, 13);
        keyboardAdapter.itemClickListener = new KeywordPickListener(this, keys);
        ((RecyclerView) findViewById(R.id.rv_keyboard)).setAdapter(keyboardAdapter);

        panelKeyboard.requestFocus();
        // A cached pool starts threads as needed, so a new search task does not wait behind an
        // earlier one.
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    public final void search(String keyword) {
        // An empty or null keyword is ignored, leaving the input enabled and submitting nothing.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Input is disabled before the task is submitted, so the search button cannot start a
        // second search while this one is pending.
        setInputEnabled(false);
        executor.submit(new SearchTask(this, keyword));
    }

    public final void setInputEnabled(boolean enabled) {
        progressBar.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        // When AppConfig.initialized is false the text field is left as it is, while the progress
        // bar and search button still follow enabled.
        if (AppConfig.initialized) {
            searchInput.setEnabled(enabled);
        }
        searchButton.setEnabled(enabled);
    }
}
