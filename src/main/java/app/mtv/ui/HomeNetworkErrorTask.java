/*
 * Runnable that shows a toast on the home activity made of the check-network hint followed by the
 * message it was given, such as an error reply from HomeTypeLoadTask.
 */
package app.mtv.ui;

import app.util.AppUtils;

import com.torranex.activity.MtvHomeActivity;
import com.zalvolio.iptvgo.R;

public final class HomeNetworkErrorTask implements Runnable {

    public final MtvHomeActivity activity;

    public final String message;

    public HomeNetworkErrorTask(MtvHomeActivity activity, String s) {
        this.activity = activity;
        this.message = s;
    }

    @Override
    public void run() {
        // The message is appended directly after the hint, with no separator.
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + message);
    }
}
