/*
 * Runnable that shows the no-search-result toast on MtvSearchAllActivity, so a background search
 * can post it to the UI thread with runOnUiThread.
 */
package app.mtv.ui;

import app.util.AppUtils;

import com.torranex.activity.MtvSearchAllActivity;
import com.zalvolio.iptvgo.R;

public final class SearchAllNoResultTask implements Runnable {

    public final MtvSearchAllActivity activity;

    public SearchAllNoResultTask(MtvSearchAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.showToast(activity, R.string.hint_mtv_no_search_result);
    }
}
