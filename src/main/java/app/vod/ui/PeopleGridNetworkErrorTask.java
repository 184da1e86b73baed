/*
 * UI-thread task posted by PeopleGridLoadTask that shows a toast: the check-network hint string
 * with the server's error text appended straight after it, no separator added.
 */
package app.vod.ui;

import com.zalvetor.activity.VodPeopleGridActivity;
import app.util.AppUtils;
import com.zalvolio.iptvgo.R;

public final class PeopleGridNetworkErrorTask implements Runnable {
    public final VodPeopleGridActivity activity;
    public final String message;

    public PeopleGridNetworkErrorTask(VodPeopleGridActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + message);
    }
}
