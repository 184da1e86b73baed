/*
 * Holds the CategoryActivity passed to its constructor as its listener for clicks on category
 * items.
 */
package app.vod.actions;

import com.prinolix.activity.CategoryActivity;

import app.vod.adapter2.CategoryAdapter;

public final class CategoryActionAdapter implements CategoryAdapter.CategoryClickListener {
    public final CategoryActivity activity;

    public CategoryActionAdapter(CategoryActivity activity) {
        this.activity = activity;
    }
}
