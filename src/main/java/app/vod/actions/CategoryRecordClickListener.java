/*
 * Opens RecordActivity from CategoryActivity when the attached view is clicked; the view argument
 * is ignored, so one instance can serve any button.
 */
package app.vod.actions;

import android.content.Intent;
import android.view.View;

import com.prinolix.activity.CategoryActivity;
import com.prinolix.activity.RecordActivity;

public final class CategoryRecordClickListener implements View.OnClickListener {
    public final CategoryActivity activity;

    public CategoryRecordClickListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, RecordActivity.class);
        activity.startActivity(intent);
    }
}
