/*
 * Runnable that calls CategoryActivity.loadBriefs; CategoryLoadTask posts it to the UI thread
 * after storing the page it fetched.
 */
package app.vod.actions;

import com.prinolix.activity.CategoryActivity;

public final class CategoryReloadTask implements Runnable {
    public final CategoryActivity activity;

    public CategoryReloadTask(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadBriefs();
    }
}
