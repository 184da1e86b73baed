/*
 * Opens FavoriteActivity from CategoryActivity when the attached view is clicked; the view
 * argument is ignored, so one instance can serve any button.
 */
package app.vod.actions;

import android.content.Intent;
import android.view.View;

import com.prinolix.activity.CategoryActivity;
import com.prinolix.activity.FavoriteActivity;

public final class CategoryFavoriteClickListener implements View.OnClickListener {
    public final CategoryActivity activity;

    public CategoryFavoriteClickListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, FavoriteActivity.class);
        activity.startActivity(intent);
    }
}
