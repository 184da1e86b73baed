/*
 * Selects the category at index 0; CategoryRefreshTask posts it 100 ms after redrawing the
 * category list.
 */
package app.vod.actions;

import com.prinolix.activity.CategoryActivity;

public final class CategorySelectTask implements Runnable {
    public final CategoryActivity activity;

    public CategorySelectTask(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.selectCategory(0);
    }
}
