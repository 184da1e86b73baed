/*
 * Runnable that puts the given text into PlayActivity.speedView; because Android views must be
 * changed on the UI thread, callers post it there.
 */
package app.vod.actions;

import com.prinolix.activity.PlayActivity;

public final class PlayTitleUpdateTask implements Runnable {
    public final PlayActivity activity;
    public final String text;

    public PlayTitleUpdateTask(PlayActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.speedView.setText(this.text);
    }
}
