/*
 * Click listener that asks the activity to show its go-to dialog. The listener holds no state
 * beyond the activity it was built with.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.VodCategoryActivity;

public final class CategoryRefreshClick implements View.OnClickListener {
    public final VodCategoryActivity activity;

    public CategoryRefreshClick(VodCategoryActivity vodCategoryActivity) {
        this.activity = vodCategoryActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.showGotoDialog();
    }
}
