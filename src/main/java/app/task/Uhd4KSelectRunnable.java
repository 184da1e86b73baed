/*
 * Stores the chosen index as the activity's currentChannelId and then restarts playback. The
 * assignment comes first, so the field is already updated when restartPlayback runs.
 */
package app.task;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

public final class Uhd4KSelectRunnable implements Runnable {
    public final Uhd4KActivity activity;
    public final int selectedIndex;

    @Override
    public final void run() {
        Uhd4KActivity activity = this.activity;
        activity.currentChannelId = selectedIndex;
        activity.restartPlayback();
    }

    public Uhd4KSelectRunnable(Uhd4KActivity activity, int selectedIndex) {
        this.activity = activity;
        this.selectedIndex = selectedIndex;
    }
}
