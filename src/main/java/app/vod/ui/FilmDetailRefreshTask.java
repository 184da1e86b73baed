/*
 * UI-thread task that redraws the whole episode list after new episodes are appended to the
 * activity.
 */
package app.vod.ui;

import com.zalvetor.activity.VodFilmDetailActivity;

public final class FilmDetailRefreshTask implements Runnable {

  private final VodFilmDetailActivity activity;

  public FilmDetailRefreshTask(VodFilmDetailActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    activity.episodeAdapter.notifyDataSetChanged();
  }
}
