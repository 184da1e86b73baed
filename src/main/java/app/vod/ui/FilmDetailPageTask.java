/*
 * UI-thread task that moves the episode highlight to a given adapter position.
 */
package app.vod.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvetor.activity.VodFilmDetailActivity;

public final class FilmDetailPageTask implements Runnable {

  private final VodFilmDetailActivity activity;
  private final int page;

  public FilmDetailPageTask(VodFilmDetailActivity activity, int page) {
    this.activity = activity;
    this.page = page;
  }

  @Override public final void run() {
    VodFilmDetailActivity a = activity;
    int pageIndex = page;
    RecyclerView.Adapter adapter = a.episodeAdapter;
    Integer type = 3;
    // The same position is notified twice, first with payload 3 and then with payload 1, before
    // selectedPosition is set. Each payload's effect is up to the adapter.
    adapter.notifyItemChanged(pageIndex, type);
    RecyclerView.Adapter refreshedAdapter = a.episodeAdapter;
    type = 1;
    refreshedAdapter.notifyItemChanged(pageIndex, type);
    a.episodeAdapter.selectedPosition = pageIndex;
  }
}
