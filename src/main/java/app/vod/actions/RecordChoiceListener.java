/*
 * Tracks which tile has focus in RecordActivity by setting recordAdapter.focusPosition to the
 * focused position, or to -1 when focus leaves it.
 */
package app.vod.actions;

import com.prinolix.activity.RecordActivity;

import app.vod.adapter2.MovieAdapter;

public final class RecordChoiceListener implements MovieAdapter.MovieFocusListener {
    public final RecordActivity activity;

    public RecordChoiceListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemFocusChange(int position, boolean hasFocus) {
        if (hasFocus) {
            activity.recordAdapter.focusPosition = position;
        } else {
            activity.recordAdapter.focusPosition = -1;
        }
    }
}
