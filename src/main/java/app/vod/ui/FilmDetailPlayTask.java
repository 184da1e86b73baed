/*
 * UI-thread task that scrolls the episode list to trialEpisode, which FilmDetailLoadTask sets from
 * the watch record.
 */
package app.vod.ui;

import com.zalvetor.activity.VodFilmDetailActivity;

public final class FilmDetailPlayTask implements Runnable {

  private final VodFilmDetailActivity activity;

  public FilmDetailPlayTask(VodFilmDetailActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    VodFilmDetailActivity a = activity;
    a.scrollToEpisode(a.trialEpisode);
  }
}
