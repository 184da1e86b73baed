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
    RecyclerView.e_2 adapter = a.episodeAdapter;
    Integer type = 3;
    adapter.a.c(pageIndex, 1, type);
    RecyclerView.e_2 refreshedAdapter = a.episodeAdapter;
    type = 1;
    refreshedAdapter.a.c(pageIndex, 1, type);
    a.episodeAdapter.selectedPosition = pageIndex;
  }
}
