/*
 * Runnable that writes the given text into the activity's tvSpeed view. Because it touches a view,
 * it must run on the UI thread, for example through runOnUiThread.
 */
package app.vod.ui;

import com.zalvetor.activity.VodPlayActivity;

public final class PlayTitleUpdateTask implements Runnable {
    public final VodPlayActivity activity;
    public final String text;

    public PlayTitleUpdateTask(VodPlayActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.tvSpeed.setText(text);
    }
}
