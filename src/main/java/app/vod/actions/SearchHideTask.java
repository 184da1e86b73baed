/*
 * Ends the loading state of SearchActivity: it hides the progress bar so it takes no layout space,
 * and re-enables the keyboard list.
 */
package app.vod.actions;

import android.view.View;

import com.prinolix.activity.SearchActivity;

public final class SearchHideTask implements Runnable {
    public final SearchActivity activity;

    public SearchHideTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadingBar.setVisibility(View.GONE);
        activity.keyboardList.setEnabled(true);
    }
}
