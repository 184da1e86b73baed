/*
 * Opens the detail screen for a tapped movie in CategoryActivity, first recording the tapped
 * position as the selected one in both the activity and briefAdapter.
 */
package app.vod.actions;

import android.content.Intent;

import com.prinolix.activity.CategoryActivity;
import com.prinolix.activity.DetailActivity;

import app.model2.Brief;
import app.vod.adapter2.MovieAdapter;

public final class CategoryItemClickListener implements MovieAdapter.MovieClickListener {
    public final CategoryActivity activity;

    public CategoryItemClickListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position) {
        activity.selectedBrief = position;
        activity.briefAdapter.selectedPosition = position;
        // position must be a valid index into activity.briefs. The Brief travels in the Intent
        // under the "BRIEF" key.
        Brief brief = this.activity.briefs.get(position);
        Intent intent = new Intent(this.activity, DetailActivity.class);
        intent.putExtra("BRIEF", brief);
        activity.startActivity(intent);
    }
}
