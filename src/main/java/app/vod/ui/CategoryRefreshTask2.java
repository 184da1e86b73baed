package app.vod.ui;

import com.zalvetor.activity.VodCategoryActivity;

/**
 * Runs updatePageText on the category screen, for posting to the UI thread.
 */
public final class CategoryRefreshTask2 implements Runnable {
    public final VodCategoryActivity activity;

    public CategoryRefreshTask2(VodCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updatePageText();
    }
}
