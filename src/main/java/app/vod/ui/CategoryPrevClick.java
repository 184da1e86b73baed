/*
 * Click listener that calls the activity's switchCategory with -1. Category selection and any
 * bounds checks happen in the activity.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.VodCategoryActivity;

public final class CategoryPrevClick implements View.OnClickListener {
    public final VodCategoryActivity activity;

    public CategoryPrevClick(VodCategoryActivity vodCategoryActivity) {
        this.activity = vodCategoryActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.switchCategory(-1);
    }
}
