/*
 * Holds a TimeShiftPlayActivity reference for EpgAdapter focus callbacks; the constructor only
 * stores it.
 */
package app.task;

import android.text.TextUtils;
import android.view.View;

import app.ui.list.EpgAdapter;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

public final class TimeShiftListener implements EpgAdapter.OnEpgFocusListener {

    public final TimeShiftPlayActivity activity;

    public TimeShiftListener(TimeShiftPlayActivity activity) {
        this.activity = activity;
    }
}
