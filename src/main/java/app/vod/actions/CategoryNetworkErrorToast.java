/*
 * Shows a toast on CategoryActivity joining the check-network hint and the raw server reply;
 * CategoryLoadTask posts it to the UI thread for replies starting with '-' or '+'.
 */
package app.vod.actions;

import com.prinolix.activity.CategoryActivity;
import com.zalvolio.iptvgo.R;

import app.util.AppUtils;

public final class CategoryNetworkErrorToast implements Runnable {
    public final CategoryActivity activity;
    public final String message;

    public CategoryNetworkErrorToast(CategoryActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + this.message);
    }
}
