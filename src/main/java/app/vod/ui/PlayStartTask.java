package app.vod.ui;

import com.zalvetor.activity.VodPlayActivity;

/**
 * Runnable wrapper that calls finishSeek, so playback can be started from a posted task.
 */
public final class PlayStartTask implements Runnable {
    public final VodPlayActivity activity;

    public PlayStartTask(VodPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finishSeek();
    }
}
