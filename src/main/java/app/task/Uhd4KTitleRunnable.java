/*
 * Writes the given title into the activity's speedText view. It touches a view, so it belongs on
 * the UI thread.
 */
package app.task;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

public final class Uhd4KTitleRunnable implements Runnable {
    public final Uhd4KActivity activity;
    public final String title;

    @Override
    public final void run() {
        Uhd4KActivity activity = this.activity;
        String text = title;
        activity.speedText.setText(text);
    }

    public Uhd4KTitleRunnable(Uhd4KActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }
}
