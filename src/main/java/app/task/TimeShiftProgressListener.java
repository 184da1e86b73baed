/*
 * Forwards a tab click to selectSortGroup on the time-shift activity with the clicked index, so
 * each tab's position must match its sort group index.
 */
package app.task;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

import app.ui.list.TabAdapter;

public final class TimeShiftProgressListener implements TabAdapter.OnTabClickListener {
    public final TimeShiftPlayActivity activity;

    @Override
    public final void onTabClick(int index) {
        TimeShiftPlayActivity activity = this.activity;
        activity.selectSortGroup(index);
    }

    public TimeShiftProgressListener(TimeShiftPlayActivity activity) {
        this.activity = activity;
    }
}
