/*
 * EPG click listener that only keeps a reference to the time-shift activity; it declares no
 * handler methods of its own.
 */
package app.task;

import app.ui.list.EpgAdapter;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

public final class TimeShiftCallback implements EpgAdapter.OnEpgClickListener {
    public final TimeShiftPlayActivity activity;

    public TimeShiftCallback(TimeShiftPlayActivity activity) {
        this.activity = activity;
    }
}
