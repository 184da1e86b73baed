/*
 * UI-thread task that fills the film detail screen from filmDetailMap once the map has been
 * loaded. It shows the control group, sets the title, cast and description text, and then starts
 * the poster load from the "pic" entry.
 */
package app.vod.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvetor.activity.VodFilmDetailActivity;
import com.zalvolio.iptvgo.R;

public final class FilmDetailBindTask implements Runnable {

  private final VodFilmDetailActivity activity;

  public FilmDetailBindTask(VodFilmDetailActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("unchecked")
  @Override public final void run() {
    VodFilmDetailActivity a = activity;
    a.findViewById(R.id.vg_control).setVisibility(View.VISIBLE);
    ((TextView) a.findViewById(R.id.tv_title)).setText(a.filmDetailMap.get("title"));
    ((TextView) a.findViewById(R.id.tv_actor)).setText(a.filmDetailMap.get(a.productType == 0 ? "actress" : "actor"));
    ((TextView) a.findViewById(R.id.tv_description)).setText(a.filmDetailMap.get("description"));
    ViewGroup vgPlay = (ViewGroup) a.findViewById(R.id.vg_play);
    // productType 0 reads the cast from "actress" and gives the play group focus. productType 1
    // reads "actor" and hides the play group. Any other type reads "actor" and leaves the play
    // group alone.
    if (a.productType == 0) {
      vgPlay.requestFocus();
    } else if (a.productType == 1) {
      vgPlay.setVisibility(View.GONE);
    }
    a.loadPoster(a.filmDetailMap.get("pic"));
  }
}
