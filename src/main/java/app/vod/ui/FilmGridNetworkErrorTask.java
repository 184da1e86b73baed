/*
 * UI-thread task posted by FilmGridLoadTask that shows a toast: the check-network hint string
 * followed directly by the server's error text.
 */
package app.vod.ui;

import com.zalvetor.activity.VodFilmGridActivity;
import app.util.AppUtils;
import com.zalvolio.iptvgo.R;

public final class FilmGridNetworkErrorTask implements Runnable {
    public final VodFilmGridActivity activity;
    public final String message;

    public FilmGridNetworkErrorTask(VodFilmGridActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + message);
    }
}
