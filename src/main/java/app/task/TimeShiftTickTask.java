/*
 * One tick of the time-shift clock: it adds one to the activity's playOffset, then schedules the
 * activity's speedTask on its handler 1000 ms later.
 */
package app.task;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

public final class TimeShiftTickTask implements Runnable {
    public final TimeShiftPlayActivity activity;

    public TimeShiftTickTask(TimeShiftPlayActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TimeShiftPlayActivity activity = this.activity;
        activity.playOffset++;
        activity.handler.postDelayed(activity.speedTask, 1000L);
    }
}
