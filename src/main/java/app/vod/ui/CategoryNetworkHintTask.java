package app.vod.ui;

import com.zalvetor.activity.VodCategoryActivity;
import app.util.AppUtils;
import com.zalvolio.iptvgo.R;

/**
 * Builds the same toast as CategoryNetworkErrorTask: the check-network hint string with the given
 * message concatenated right after it. The toast is shown when the task runs on the UI thread.
 */
public final class CategoryNetworkHintTask implements Runnable {
    public final VodCategoryActivity activity;
    public final String message;

    public CategoryNetworkHintTask(VodCategoryActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + message);
    }
}
