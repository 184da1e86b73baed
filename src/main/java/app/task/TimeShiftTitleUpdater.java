/*
 * Puts the given title into the time-shift activity's tvSpeed view; because it changes a view, it
 * must be run on the UI thread.
 */
package app.task;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

public final class TimeShiftTitleUpdater implements Runnable {
    public final TimeShiftPlayActivity activity;
    public final String title;

    public TimeShiftTitleUpdater(TimeShiftPlayActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.tvSpeed.setText(this.title);
    }
}
