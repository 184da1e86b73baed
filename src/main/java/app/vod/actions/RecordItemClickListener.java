/*
 * Opens the detail screen for a tapped history entry in RecordActivity, after recording the tapped
 * position as selected in both the activity and recordAdapter.
 */
package app.vod.actions;

import android.content.Intent;

import com.prinolix.activity.DetailActivity;
import com.prinolix.activity.RecordActivity;

import app.model2.Brief;
import app.vod.adapter2.MovieAdapter;

public final class RecordItemClickListener implements MovieAdapter.MovieClickListener {
    public final RecordActivity activity;

    public RecordItemClickListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position) {
        activity.selectedPosition = position;
        activity.recordAdapter.selectedPosition = position;
        // position must be a valid index into activity.records. The Brief travels in the Intent
        // under the "BRIEF" key, as it does from CategoryItemClickListener.
        Brief brief = this.activity.records.get(position);
        Intent intent = new Intent(this.activity, DetailActivity.class);
        intent.putExtra("BRIEF", brief);
        activity.startActivity(intent);
    }
}
