/*
 * UI-thread task that tells the content adapter its data changed, so the list redraws after
 * contentItems is replaced.
 */
package app.vod.ui;

import com.zalvetor.activity.VodCategoryActivity;

public final class CategoryRefreshTask implements Runnable {

  private final VodCategoryActivity activity;

  public CategoryRefreshTask(VodCategoryActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    activity.contentAdapter.notifyDataSetChanged();
  }
}
