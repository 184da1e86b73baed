/*
 * Posted to the UI thread to show a push message: it writes the given text into the home
 * activity's tv_push view, replacing what it showed before.
 */
package app.task;

import android.widget.TextView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;

public final class PushTextUpdater implements Runnable {
    public final HomeActivity activity;
    public final String text;

    public PushTextUpdater(HomeActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ((TextView) this.activity.findViewById(R.id.tv_push)).setText(this.text);
    }
}
