/*
 * Focus callback for the category screen that records which content cell holds focus in the
 * activity's contentAdapter. Each call overwrites the previous value.
 */
package app.vod.ui;

import com.zalvetor.activity.VodCategoryActivity;

import app.vod.adapter.BaseVodAdapter;

/**
 * Mirrors focus into contentAdapter, not categoryAdapter. focusedPosition becomes -1 when a cell loses
 * focus.
 */
public final class CategoryCheckListener implements BaseVodAdapter.OnItemFocusListener {
    public final VodCategoryActivity activity;

    public CategoryCheckListener(VodCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemFocusChange(int position, boolean hasFocus) {
        // If a loss from the old cell arrives after the gain of a new cell, the field ends at -1
        // even though a cell is focused.
        if (hasFocus) {
            activity.contentAdapter.focusedPosition = position;
        } else {
            activity.contentAdapter.focusedPosition = -1;
        }
    }
}
