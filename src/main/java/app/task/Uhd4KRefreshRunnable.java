/*
 * Restarts playback on the 4K activity, wrapped as a Runnable so the restart can be posted or
 * scheduled.
 */
package app.task;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

public final class Uhd4KRefreshRunnable implements Runnable {
    public final Uhd4KActivity activity;

    @Override
    public final void run() {
        Uhd4KActivity activity = this.activity;
        activity.restartPlayback();
    }

    public Uhd4KRefreshRunnable(Uhd4KActivity activity) {
        this.activity = activity;
    }
}
