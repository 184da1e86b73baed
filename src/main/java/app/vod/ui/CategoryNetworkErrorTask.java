package app.vod.ui;

import app.util.AppUtils;
import com.zalvetor.activity.VodCategoryActivity;
import com.zalvolio.iptvgo.R;

/**
 * UI-thread task that shows a toast: the check-network hint string with the server's error text
 * appended directly, no separator added. CategoryTypeLoadTask posts it through runOnUiThread.
 */
public final class CategoryNetworkErrorTask implements Runnable {
    public final VodCategoryActivity activity;
    public final String message;

    public CategoryNetworkErrorTask(VodCategoryActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + message);
    }
}
