/*
 * Holds the RecordActivity passed to its constructor as its listener for long clicks on history
 * items.
 */
package app.vod.actions;

import com.prinolix.activity.RecordActivity;

import app.vod.adapter2.MovieAdapter;

public final class RecordListenerAdapter implements MovieAdapter.MovieLongClickListener {
    public final RecordActivity activity;

    public RecordListenerAdapter(RecordActivity activity) {
        this.activity = activity;
    }
}
