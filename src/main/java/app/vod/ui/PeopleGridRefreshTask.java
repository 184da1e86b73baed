/*
 * Redraws the people grid by telling its adapter the whole data set changed; it must run on the UI
 * thread.
 */
package app.vod.ui;

import com.zalvetor.activity.VodPeopleGridActivity;

public final class PeopleGridRefreshTask implements Runnable {

  private final VodPeopleGridActivity activity;

  public PeopleGridRefreshTask(VodPeopleGridActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    activity.adapter.notifyDataSetChanged();
  }
}
