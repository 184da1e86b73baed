/*
 * Shows content types in a fixed 3 by 4 grid, whose list is filled by one TypeGridLoadTask queued
 * from onCreate with no page URL and no loadPage override.
 */
package com.zalvetor.activity;

import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import app.vod.adapter.TypeAdapter;
import app.vod.ui.TypeGridCheckListener;
import app.vod.ui.TypeGridItemClickListener;
import app.vod.ui.TypeGridLoadTask;

public class VodTypeGridActivity extends BaseGridActivity<TypeAdapter.TypeHolder> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

        ConstraintLayout.LayoutParams rvParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        // A dimension ratio of 0 replaces the layout's ratio on the content view, and the changed
        // params only take effect once setLayoutParams is called.
        rvParams.dimensionRatio = "0";
        contentView.setLayoutParams(rvParams);

        columnCount = 3;
        rowCount = 4;

        GridLayoutManager lm = (GridLayoutManager) contentView.getLayoutManager();
        lm.setSpanCount(columnCount);

        adapter = new TypeAdapter(items, columnCount);
        adapter.itemClickListener = new TypeGridItemClickListener(this);
        adapter.itemFocusListener = new TypeGridCheckListener(this);
        contentView.setAdapter(adapter);

        executor.submit(new TypeGridLoadTask(this));
    }
}
