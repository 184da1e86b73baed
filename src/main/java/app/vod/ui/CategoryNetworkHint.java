/*
 * Shows a toast made of the localized network hint followed by a message given at construction. It
 * touches the UI, so it must be posted to the UI thread.
 */
package app.vod.ui;

import com.zalvetor.activity.VodCategoryActivity;
import com.zalvolio.iptvgo.R;

public final class CategoryNetworkHint implements Runnable {
    public final VodCategoryActivity activity;
    public final String message;

    public CategoryNetworkHint(VodCategoryActivity activity, String str) {
        this.activity = activity;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VodCategoryActivity vodCategoryActivity = this.activity;
        // The message is appended with no separator, so the hint "check network" and the message
        // "-2" show as "check network-2".
        app.util.AppUtils.showToast(vodCategoryActivity, vodCategoryActivity.getString(R.string.hint_check_network) + this.message);
    }
}
