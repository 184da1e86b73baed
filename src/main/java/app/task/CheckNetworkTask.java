/*
 * Runnable that toasts the check-network hint with msg appended on LoginActivity; unlike the
 * BackplayActivity variant it does not finish the activity.
 */
package app.task;

import android.app.Activity;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class CheckNetworkTask implements Runnable {
    public final LoginActivity activity;
    public final String msg;

    @Override
    public final void run() {
        Activity activity = this.activity;
        String msgRef = this.msg;
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + msgRef);
    }

    public CheckNetworkTask(LoginActivity activityRef, String msgRef) {
        this.activity = activityRef;
        this.msg = msgRef;
    }
}
