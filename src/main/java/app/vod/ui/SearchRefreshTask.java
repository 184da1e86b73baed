/*
 * Re-enables input on the search screen with setInputEnabled(true), the same effect
 * SearchReloadTask has.
 */
package app.vod.ui;

import com.zalvetor.activity.VodSearchActivity;

public final class SearchRefreshTask implements Runnable {

  private final VodSearchActivity activity;

  public SearchRefreshTask(VodSearchActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    activity.setInputEnabled(true);
  }
}
