/*
 * Tells the film grid adapter its whole data set changed. Call it on the UI thread after items has
 * been replaced.
 */
package app.vod.ui;

import com.zalvetor.activity.VodFilmGridActivity;

public final class FilmGridRefreshTask implements Runnable {
    public final VodFilmGridActivity activity;

    public FilmGridRefreshTask(VodFilmGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
