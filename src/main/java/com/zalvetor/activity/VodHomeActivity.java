/*
 * Builds the Vod home screen. It reads the product type, source and root URL from the intent and
 * wires the four entry panels to their click listeners. It then merges favourite-people keys for
 * every favourite source into the shared AppConfig.recordKeys set and starts HomeTypeLoader on a
 * background thread to fill items, which EntryAdapter displays. HomeHandler is created on the main
 * looper and shared with the adapter, and onDestroy clears it and stops the executor.
 */
package com.zalvetor.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.storage.AppConfig;
import app.text.TextHelper;
import app.vod.adapter.EntryAdapter;
import app.vod.ui.HomeFilmGridListener;
import app.vod.ui.HomeHandler;
import app.vod.ui.HomePeopleGridListener;
import app.vod.ui.HomeSearchClickListener;
import app.vod.ui.HomeSeriesGridListener;
import app.vod.ui.HomeTabSelectListener;
import app.vod.ui.HomeTypeLoader;
import app.vod.ui.LocaleActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodHomeActivity extends LocaleActivity {

    public int productType;
    public String dbSource;
    public String rootUrl;

    public final List<Map<String, String>> items = new ArrayList<>();
    public EntryAdapter gridAdapter;
    public int currentIndex = -1;

    public Handler handler;
    public ExecutorService executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_home);

        productType = getIntent().getIntExtra("PRODUCT_TYPE", 0);
        dbSource = getIntent().getStringExtra("DB_SOURCE");
        rootUrl = getIntent().getStringExtra("ROOT_URL");

        ((ViewGroup) findViewById(R.id.vg_fav_film)).setOnClickListener(new HomeSeriesGridListener(this));
        ((ViewGroup) findViewById(R.id.vg_fav_people)).setOnClickListener(new HomePeopleGridListener(this));
        ((ViewGroup) findViewById(R.id.vg_record)).setOnClickListener(new HomeFilmGridListener(this));
        ((ViewGroup) findViewById(R.id.vg_search)).setOnClickListener(new HomeSearchClickListener(this));

        // Runs one fav_people query per favourite source; each key is the TextHelper.buildPair
        // result for the source and an underscore, with the id appended, and the keys go into the
        // shared recordKeys set, where repeats collapse.
        for (String source : AppConfig.favoriteKeys) {
            Set<String> recordKeys = AppConfig.recordKeys;

            Set<String> favPeopleKeys = new HashSet<>();
            Cursor cursor = AppConfig.database.getReadableDatabase()
                    .rawQuery("select id from fav_people where source = ?", new String[]{String.valueOf(source)});
            while (cursor.moveToNext()) {
                favPeopleKeys.add(TextHelper.buildPair(source, "_").append(cursor.getString(cursor.getColumnIndex("id"))).toString());
            }
            cursor.close();
            recordKeys.addAll(favPeopleKeys);
        }

        handler = new HomeHandler(this, getMainLooper());

        RecyclerView rvContent = findViewById(R.id.rv_content);
        gridAdapter = new EntryAdapter(items, 3, handler);
        gridAdapter.itemClickListener = new HomeTabSelectListener(this);
        rvContent.setAdapter(gridAdapter);

        // A single-thread executor runs its tasks one at a time in submission order; shutdown in
        // onDestroy lets a running loader finish but accepts no new tasks.
        executor = Executors.newSingleThreadExecutor();
        executor.submit(new HomeTypeLoader(this));
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Dropping pending messages keeps the handler from delivering work to this activity after
        // it is destroyed.
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }
}
