/*
 * Tells the home screen's grid adapter that its data changed so the grid redraws. Like any adapter
 * notification, it must run on the UI thread.
 */
package app.vod.ui;

import com.zalvetor.activity.VodHomeActivity;

public final class HomeRefreshTask implements Runnable {

  private final VodHomeActivity activity;

  public HomeRefreshTask(VodHomeActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    activity.gridAdapter.notifyDataSetChanged();
  }
}
