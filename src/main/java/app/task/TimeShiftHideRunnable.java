package app.task;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

public final class TimeShiftHideRunnable implements Runnable {
    public final TimeShiftPlayActivity activity;

    @Override
    public final void run() {
        activity.infoPanel.setVisibility(4);
    }

    public TimeShiftHideRunnable(TimeShiftPlayActivity activity) {
        this.activity = activity;
    }
}
