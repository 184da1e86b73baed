/*
 * Click listener that turns the category page forward by calling the activity's turnPage with 1.
 * The activity does the paging and range handling.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.VodCategoryActivity;

public final class CategoryNextClick implements View.OnClickListener {
    public final VodCategoryActivity activity;

    public CategoryNextClick(VodCategoryActivity vodCategoryActivity) {
        this.activity = vodCategoryActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.turnPage(1);
    }
}
