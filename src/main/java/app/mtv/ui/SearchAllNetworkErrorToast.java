/*
 * Shows the check-network hint followed by the raw server reply on the search-all screen.
 * SearchAllTask posts it to the UI thread when the reply starts with "-" or "+".
 */
package app.mtv.ui;

import app.util.AppUtils;

import com.torranex.activity.MtvSearchAllActivity;
import com.zalvolio.iptvgo.R;

public final class SearchAllNetworkErrorToast implements Runnable {

    public final MtvSearchAllActivity activity;
    public final String message;

    public SearchAllNetworkErrorToast(MtvSearchAllActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        MtvSearchAllActivity activity = this.activity;
        String message = this.message;
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + message);
    }
}
