/*
 * Click listener that moves back one page by calling turnPage with an offset of -1. It does no
 * bounds check of its own.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.VodCategoryActivity;

public final class CategoryPrevPageClickListener implements View.OnClickListener {

  private final VodCategoryActivity activity;

  public CategoryPrevPageClickListener(VodCategoryActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View v) {
    activity.turnPage(-1);
  }
}
