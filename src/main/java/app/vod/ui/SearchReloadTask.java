/*
 * Re-enables the search screen's input with setInputEnabled(true), the same effect as
 * SearchRefreshTask.
 */
package app.vod.ui;

import com.zalvetor.activity.VodSearchActivity;

public final class SearchReloadTask implements Runnable {

  private final VodSearchActivity activity;

  public SearchReloadTask(VodSearchActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    activity.setInputEnabled(true);
  }
}
