/*
 * Shows the filter bar when there is more than one category, then opens the first category. It
 * touches views, so it must run on the UI thread.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.VodCategoryActivity;

public final class CategoryLoadRunnable implements Runnable {
    public final VodCategoryActivity activity;

    public CategoryLoadRunnable(VodCategoryActivity vodCategoryActivity) {
        this.activity = vodCategoryActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VodCategoryActivity a = this.activity;
        // With zero or one category the bar's visibility is left as it was.
        if (a.categories.size() > 1) {
            a.filterBar.setVisibility(View.VISIBLE);
        }
        a.switchCategory(0);
    }
}
