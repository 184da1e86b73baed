/*
 * Shows genres in a fixed 4 by 3 grid that loads page by page: onCreate queues page 1 from the
 * GENRE_URL extra through GenreLoadRunnable and keeps that URL up to its last slash in
 * pageUrlPrefix, and loadPage queues each later page the same way.
 */
package com.zalvetor.activity;

import android.os.Bundle;
import android.view.View;

import app.vod.adapter.GenreAdapter;
import app.vod.ui.GenreFilterListener;
import app.vod.ui.GenreItemClickListener;
import app.vod.ui.GenreLoadRunnable;

public class VodGenreGridActivity extends BaseGridActivity<GenreAdapter.GenreHolder> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

        // The bottom bar appears only for productType 0.
        if (productType == 0) {
            bottomBar.setVisibility(View.VISIBLE);
        }

        columnCount = 4;
        rowCount = 3;

        adapter = new GenreAdapter(items, columnCount);
        adapter.itemClickListener = new GenreItemClickListener(this);
        adapter.itemFocusListener = new GenreFilterListener(this);
        contentView.setAdapter(adapter);

        String firstPageUrl = getIntent().getStringExtra("GENRE_URL");
        pageUrlPrefix = firstPageUrl.substring(0, firstPageUrl.lastIndexOf("/"));
        executor.submit(new GenreLoadRunnable(this, 1, firstPageUrl));
    }

    @Override
    public void loadPage(String url, int page) {
        executor.submit(new GenreLoadRunnable(this, page, url));
    }
}
