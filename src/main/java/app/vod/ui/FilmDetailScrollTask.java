/*
 * UI-thread task that scrolls the episode grid so the given position sits at the top edge with
 * zero offset.
 */
package app.vod.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetor.activity.VodFilmDetailActivity;

import java.util.Objects;

public final class FilmDetailScrollTask implements Runnable {

  private final VodFilmDetailActivity activity;
  private final int page;

  public FilmDetailScrollTask(VodFilmDetailActivity activity, int page) {
    this.activity = activity;
    this.page = page;
  }

  @Override public final void run() {
    VodFilmDetailActivity a = activity;
    int viewPage = page;
    RecyclerView.LayoutManager layoutManager = a.episodeView.getLayoutManager();
    // Throws if no layout manager is attached yet. The cast below also requires that manager to be
    // a GridLayoutManager.
    Objects.requireNonNull(layoutManager);
    ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(viewPage, 0);
  }
}
