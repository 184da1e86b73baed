/*
 * Tells the genre grid adapter that its whole data set changed. It must run on the UI thread.
 */
package app.vod.ui;

import com.zalvetor.activity.VodGenreGridActivity;

public final class GenreRefreshRunnable implements Runnable {
    public final VodGenreGridActivity activity;

    public GenreRefreshRunnable(VodGenreGridActivity vodGenreGridActivity) {
        this.activity = vodGenreGridActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}
