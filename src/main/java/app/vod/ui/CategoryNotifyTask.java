package app.vod.ui;

import com.zalvetor.activity.VodCategoryActivity;

/**
 * Runnable that tells categoryAdapter its whole data set changed, so every category row rebinds.
 * Run it on the UI thread after the category list is edited.
 */
public final class CategoryNotifyTask implements Runnable {
    public final VodCategoryActivity activity;

    public CategoryNotifyTask(VodCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.categoryAdapter.notifyDataSetChanged();
    }
}
