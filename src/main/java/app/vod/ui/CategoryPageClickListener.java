/*
 * Click listener that calls switchCategory(1) on the activity every time, whichever view was
 * clicked.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.VodCategoryActivity;

public final class CategoryPageClickListener implements View.OnClickListener {

  private final VodCategoryActivity activity;

  public CategoryPageClickListener(VodCategoryActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View v) {
    activity.switchCategory(1);
  }
}
