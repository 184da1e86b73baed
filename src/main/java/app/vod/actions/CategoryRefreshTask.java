/*
 * Redraws the category list after new categories arrive. It then posts CategorySelectTask on the
 * list's message queue with a 100 ms delay to select the first category.
 */
package app.vod.actions;

import com.prinolix.activity.CategoryActivity;

public final class CategoryRefreshTask implements Runnable {
    public final CategoryActivity activity;

    public CategoryRefreshTask(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.categoryAdapter.notifyDataSetChanged();
        activity.categoryList.postDelayed(new CategorySelectTask(activity), 100);
    }
}
