/*
 * Handles a click on the "all" tab. If the tab is not already selected, it styles the tab as
 * active and clears any single-filter highlight. It then drops cached pages and reloads page 1
 * from allUrl.
 */
package app.vod.ui;

import android.graphics.Typeface;
import android.view.View;

import com.zalvetor.activity.VodCategoryActivity;
import com.zalvolio.iptvgo.R;

public final class CategoryTabClickListener implements View.OnClickListener {
    public final VodCategoryActivity activity;

    public CategoryTabClickListener(VodCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A click on an already-selected tab does nothing, so repeated clicks never reload.
        if (!activity.allTab.isSelected()) {
            activity.allTab.setTypeface(Typeface.defaultFromStyle(1));
            activity.allTab.setTextColor(activity.getResources().getColor(R.color.light_yellow));
            activity.allTab.setSelected(true);
            int selected = activity.filterIndex;
            if (selected != -1) {
                // Rebinds the previously highlighted filter row with payload 2 before filterIndex
                // is reset to -1, which means no filter is chosen.
                activity.categoryAdapter.notifyItemChanged(selected, 2);
                activity.filterIndex = -1;
            }
            // Cached pages belong to the previous filter, so they are cleared before the reload.
            activity.pageUrls.clear();
            String url = activity.allUrl;
            // baseUrl keeps everything before the last slash, so "a/b/list.xml" gives "a/b".
            // allUrl must contain a slash, or substring throws.
            activity.baseUrl = url.substring(0, url.lastIndexOf("/"));
            activity.currentPage = 1;
            activity.loadCategoryPage(activity.allUrl, 1);
        }
    }
}
