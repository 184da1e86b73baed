/*
 * Runnable that calls PlayActivity.restartPlayback, so a restart can be posted to a handler or
 * thread.
 */
package app.vod.actions;

import com.prinolix.activity.PlayActivity;

public final class PlayStartTask implements Runnable {
    public final PlayActivity activity;

    public PlayStartTask(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.restartPlayback();
    }
}
