/*
 * Holds the CategoryActivity passed to its constructor as its listener for focus changes on
 * category items.
 */
package app.vod.actions;

import com.prinolix.activity.CategoryActivity;

import app.vod.adapter2.CategoryAdapter;

public final class CategoryItemAdapter implements CategoryAdapter.CategoryFocusListener {
    public final CategoryActivity activity;

    public CategoryItemAdapter(CategoryActivity activity) {
        this.activity = activity;
    }
}
