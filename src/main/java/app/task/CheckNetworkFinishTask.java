/*
 * Runnable that toasts the check-network hint string with msg appended and then finishes the
 * BackplayActivity. The message is joined by string concatenation, so a null msg appears as the
 * text null.
 */
package app.task;

import android.app.Activity;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.BackplayActivity;

public final class CheckNetworkFinishTask implements Runnable {
    public final BackplayActivity activity;
    public final String msg;

    @Override
    public final void run() {
        Activity activity = this.activity;
        String msgRef = this.msg;
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + msgRef);
        activity.finish();
    }

    public CheckNetworkFinishTask(BackplayActivity activityRef, String msgRef) {
        this.activity = activityRef;
        this.msg = msgRef;
    }
}
