/*
 * Shows a grid of films whose content is picked by the CONTENT_TYPE extra: a remote list loaded
 * page by page, favourite rows from the database, or stored records. onCreate sizes the grid from
 * productType and the content type and builds one FilmAdapter over the shared items list. It then
 * either fills items straight from the database or queues the first page on executor, and later
 * pages come in through loadPage. handler2 is shared with the adapter and cleared in onDestroy.
 */
package com.zalvetor.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zalvolio.iptvgo.R;

import app.storage.AppConfig;
import app.text.TextHelper;
import app.vod.adapter.FilmAdapter;
import app.vod.ui.FilmGridCheckListener;
import app.vod.ui.FilmGridHandler;
import app.vod.ui.FilmGridItemClickListener;
import app.vod.ui.FilmGridItemLongClickListener;
import app.vod.ui.FilmGridLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Film grid whose data depends on CONTENT_TYPE. Type 0 pages through FILM_LIST_URL, type 1 lists
 * favourites from fav_film, and type 2 lists up to 50 records from getRecords.
 */
public class VodFilmGridActivity extends BaseGridActivity<FilmAdapter.FilmViewHolder> {

    public static final int DEFAULT_CONTENT_TYPE = 0;

    public Handler handler2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

        handler2 = new FilmGridHandler(this, getMainLooper());

        // A missing extra falls back to 0, the remote list, so FILM_LIST_URL is then required and
        // the bottom bar is shown.
        int contentType = getIntent().getIntExtra("CONTENT_TYPE", DEFAULT_CONTENT_TYPE);
        if (contentType == 0) {
            bottomBar.setVisibility(View.VISIBLE);
        } else if (contentType == 2) {
            TextView tvRecordHint = findViewById(R.id.tv_record_hint);
            tvRecordHint.setVisibility(View.VISIBLE);
        }

        // For example, productType 0 gives a 4 by 3 grid for every content type, while any other
        // productType gives 2 rows of 6 for the remote list or of 5 for favourites and records.
        columnCount = productType == 0 ? 4 : (contentType == 0 ? 6 : 5);
        rowCount = productType == 0 ? 3 : 2;

        GridLayoutManager lm = (GridLayoutManager) contentView.getLayoutManager();
        lm.setSpanCount(columnCount);

        adapter = new FilmAdapter(items, productType, columnCount, rowCount, false, productType == 1 && contentType != 0, handler2);
        adapter.itemClickListener = new FilmGridItemClickListener(this);
        // Only the records list gets a long-click action.
        if (contentType == 2) {
            adapter.itemLongClickListener = new FilmGridItemLongClickListener(this);
        }
        adapter.itemFocusListener = new FilmGridCheckListener(this);
        contentView.setAdapter(adapter);

        if (contentType == 0) {
            String firstPageUrl = getIntent().getStringExtra("FILM_LIST_URL");
            // The prefix keeps the URL up to, not including, its last slash, so a URL ending in
            // /list/1.html keeps the part ending at /list; a URL with no slash hands substring -1
            // and it throws.
            pageUrlPrefix = firstPageUrl.substring(0, firstPageUrl.lastIndexOf("/"));
            executor.submit(new FilmGridLoadTask(this, 1, firstPageUrl));
        } else if (contentType == 1) {
            List<Map<String, String>> favFilms = new ArrayList<>();
            Cursor cursor = AppConfig.database.getReadableDatabase()
                    .rawQuery("select id, title, pic, url, remark, type from fav_film where source = ? order by addtime desc",
                            new String[]{String.valueOf(dbSource)});
            while (cursor.moveToNext()) {
                Map<String, String> film = new HashMap<>();
                film.put("filmid", cursor.getString(cursor.getColumnIndex("id")));
                // The nested calls run innermost first, so the title column is handled before pic,
                // url, remark and type, and each call's result becomes the value argument of the
                // call around it; the outermost result is stored under type.
                film.put("type",
                        TextHelper.putAndReadColumn(film, "remark",
                        TextHelper.putAndReadColumn(film, "playid",
                        TextHelper.putAndReadColumn(film, "pic",
                        TextHelper.putAndReadColumn(film, "title", cursor.getString(cursor.getColumnIndex("title")), cursor, "pic"),
                        cursor, "url"), cursor, "remark"), cursor, "type"));
                favFilms.add(film);
            }
            cursor.close();
            items.addAll(favFilms);
        } else if (contentType == 2) {
            items.addAll(AppConfig.database.getRecords(dbSource, 50));
        }

        // Only the local lists are filled by this point, while the remote list is still loading,
        // so type 0 is kept out of the empty check.
        if ((contentType == 1
                || contentType == 2)
                && items.size() == 0) {
            TextView tvHint = findViewById(R.id.tv_hint_no_item);
            tvHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Pending messages are dropped so the main-looper handler does not run work against this
        // activity after it is destroyed.
        handler2.removeCallbacksAndMessages(null);
    }

    @Override
    public void loadPage(String url, int page) {
        executor.submit(new FilmGridLoadTask(this, page, url));
    }
}
