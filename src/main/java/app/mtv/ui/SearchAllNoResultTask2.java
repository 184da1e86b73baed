/*
 * Runnable that shows the no-search-result toast on MtvSearchSingerActivity, so a background
 * search can post it to the UI thread with runOnUiThread.
 */
package app.mtv.ui;

import app.util.AppUtils;

import com.torranex.activity.MtvSearchSingerActivity;
import com.zalvolio.iptvgo.R;

public final class SearchAllNoResultTask2 implements Runnable {

    public final MtvSearchSingerActivity activity;

    public SearchAllNoResultTask2(MtvSearchSingerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.showToast(activity, R.string.hint_mtv_no_search_result);
    }
}
