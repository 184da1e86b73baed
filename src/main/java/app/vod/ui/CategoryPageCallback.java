/*
 * Keeps a reference to the activity for use as a CategoryAdapter click listener, and declares no
 * methods of its own.
 */
package app.vod.ui;

import com.zalvetor.activity.VodCategoryActivity;

import app.vod.adapter.CategoryAdapter;

public final class CategoryPageCallback implements CategoryAdapter.CategoryClickListener {

  public final VodCategoryActivity activity;

  public CategoryPageCallback(VodCategoryActivity activity) {
    this.activity = activity;
  }
}
