/*
 * Tab click listener that passes the clicked position straight to the playback activity's
 * selectDate, so tab index and date index must match.
 */
package app.task;

import app.ui.list.TabAdapter;

import com.zalvolio.iptvgo.activity.BackplayActivity;

public final class BackplayProgressListener implements TabAdapter.OnTabClickListener {
    public final BackplayActivity activity;

    public BackplayProgressListener(BackplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabClick(int position) {
        this.activity.selectDate(position);
    }
}
