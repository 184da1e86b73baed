/*
 * Hides the time-shift info panel with INVISIBLE, which keeps its layout space. It touches a view,
 * so it belongs on the UI thread.
 */
package app.task;

import android.view.View;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

public final class TimeShiftHideRunnable implements Runnable {
    public final TimeShiftPlayActivity activity;

    @Override
    public final void run() {
        activity.infoPanel.setVisibility(View.INVISIBLE);
    }

    public TimeShiftHideRunnable(TimeShiftPlayActivity activity) {
        this.activity = activity;
    }
}
