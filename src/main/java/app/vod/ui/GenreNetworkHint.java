/*
 * Shows a toast made of the localized network hint followed by the raw reply text.
 * GenreLoadRunnable posts it to the UI thread when a reply begins with '-' or '+'.
 */
package app.vod.ui;

import com.zalvetor.activity.VodGenreGridActivity;
import com.zalvolio.iptvgo.R;

public final class GenreNetworkHint implements Runnable {
    public final VodGenreGridActivity activity;
    public final String message;

    public GenreNetworkHint(VodGenreGridActivity vodGenreGridActivity, String str) {
        this.activity = vodGenreGridActivity;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VodGenreGridActivity vodGenreGridActivity = this.activity;
        // The reply is appended with no separator.
        app.util.AppUtils.showToast(vodGenreGridActivity, vodGenreGridActivity.getString(R.string.hint_check_network) + this.message);
    }
}
