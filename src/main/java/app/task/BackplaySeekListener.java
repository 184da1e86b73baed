/*
 * Turns focus landing on a date tab into a date selection on the playback activity.
 */
package app.task;

import com.zalvolio.iptvgo.activity.BackplayActivity;

import app.ui.list.TabAdapter;

import java.util.Objects;

public final class BackplaySeekListener implements TabAdapter.OnTabFocusListener {
    public final BackplayActivity activity;

    @Override
    public final void onTabFocusChange(int index, boolean hasFocus) {
        BackplayActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // Only gaining focus acts. Posting to dateList runs selectDate after the current focus
        // event finishes, and losing focus does nothing.
        if (hasFocus) {
            activity.dateList.post(() -> activity.selectDate(index));
        }
    }

    public BackplaySeekListener(BackplayActivity activity) {
        this.activity = activity;
    }
}
