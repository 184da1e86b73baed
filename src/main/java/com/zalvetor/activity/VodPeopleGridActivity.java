/*
 * Shows people either as a remote paged list or as favourites stored in the fav_people table,
 * chosen by the CONTENT_TYPE extra. onCreate fixes a 4 by 3 grid and builds one PeopleAdapter over
 * items, with handler3 and with open, focus and favourite listeners. It then either queues page 1
 * through PeopleGridLoadTask or copies the favourite rows into items at once. loadPage queues each
 * later page, and onDestroy clears handler3.
 */
package com.zalvetor.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvolio.iptvgo.R;

import app.storage.AppConfig;
import app.text.TextHelper;
import app.vod.adapter.PeopleAdapter;
import app.vod.ui.PeopleGridCheckListener;
import app.vod.ui.PeopleGridFavoriteListener;
import app.vod.ui.PeopleGridLoadTask;
import app.vod.ui.PeopleGridOpenFilmListener;
import app.vod.ui.PeopleGridSearchClickListener;
import app.vod.ui.PeopleImageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VodPeopleGridActivity extends BaseGridActivity<PeopleAdapter.PeopleHolder> {

    public Handler handler3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

        String vodType = getIntent().getStringExtra("TALENT_TYPE");
        String originVodType = getIntent().getStringExtra("VOD_TYPE");
        String originKeyWord = getIntent().getStringExtra("TITLE");
        int contentType = getIntent().getIntExtra("CONTENT_TYPE", 0);
        // Content type 0 is the remote list, and a missing extra defaults to it, so PEOPLE_URL is
        // then required.
        if (contentType == 0) {
            bottomBar.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.tv_hint)).setText(R.string.txt_vod_fav_people_hint);

        ViewGroup vgSearch = findViewById(R.id.vg_search);
        // The search panel is shown and wired only when productType 1 browses the remote list, and
        // its listener receives the VOD_TYPE and TITLE extras.
        if (productType == 1 && contentType == 0) {
            vgSearch.setVisibility(View.VISIBLE);
            vgSearch.setOnClickListener(new PeopleGridSearchClickListener(this, originVodType, originKeyWord));
        }

        handler3 = new PeopleImageHandler(this, getMainLooper());
        columnCount = 4;
        rowCount = 3;
        adapter = new PeopleAdapter(items, dbSource, productType, 4, handler3);
        adapter.itemClickListener = new PeopleGridOpenFilmListener(this);
        adapter.itemFocusListener = new PeopleGridCheckListener(this);
        // Long-press goes to the favourite listener, which receives the TALENT_TYPE extra.
        adapter.itemLongClickListener = new PeopleGridFavoriteListener(this, vodType);
        contentView.setAdapter(adapter);

        if (contentType == 0) {
            String firstPageUrl = getIntent().getStringExtra("PEOPLE_URL");
            // pageUrlPrefix keeps the URL up to, not including, its last slash; a URL without a
            // slash makes substring throw.
            pageUrlPrefix = firstPageUrl.substring(0, firstPageUrl.lastIndexOf("/"));
            executor.submit(new PeopleGridLoadTask(this, 1, firstPageUrl));
        } else if (contentType == 1) {
            List<Map<String, String>> favPeople = new ArrayList<>();
            Cursor cursor = AppConfig.database.getReadableDatabase()
                    .rawQuery("select id, name, pic, url, talent from fav_people where source = ? order by addtime desc",
                            new String[]{String.valueOf(dbSource)});
            while (cursor.moveToNext()) {
                Map<String, String> people = new HashMap<>();
                people.put("id", cursor.getString(cursor.getColumnIndex("id")));
                // putAndReadColumn receives the name column's value and the pic column name, and
                // its result is stored under pic.
                people.put("pic",
                        TextHelper.putAndReadColumn(people, "name", cursor.getString(cursor.getColumnIndex("name")), cursor, "pic"));
                // The same url column is stored under filmurl for productType 0 and under playurl
                // otherwise.
                people.put(productType == 0 ? "filmurl" : "playurl", cursor.getString(cursor.getColumnIndex("url")));
                people.put("tag", cursor.getString(cursor.getColumnIndex("talent")));
                favPeople.add(people);
            }
            cursor.close();
            items.addAll(favPeople);
            // The empty hint is checked only here, because the remote list has not loaded yet when
            // onCreate ends.
            if (items.size() == 0) {
                TextView tvHint = findViewById(R.id.tv_hint_no_item);
                tvHint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        handler3.removeCallbacksAndMessages(null);
    }

    @Override
    public void loadPage(String url, int page) {
        executor.submit(new PeopleGridLoadTask(this, page, url));
    }
}
