/*
 * Tracks which movie tile has focus in CategoryActivity, updating the activity's and
 * briefAdapter's position fields as focus moves.
 */
package app.vod.actions;

import com.prinolix.activity.CategoryActivity;

import app.vod.adapter2.MovieAdapter;

public final class CategoryChoiceListener implements MovieAdapter.MovieFocusListener {
    public final CategoryActivity activity;

    public CategoryChoiceListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemFocusChange(int position, boolean focused) {
        // On gaining focus, the position becomes the selected brief and both the selected and
        // focused position in briefAdapter.
        if (focused) {
            activity.selectedBrief = position;
            activity.briefAdapter.selectedPosition = position;
            activity.briefAdapter.focusPosition = position;
        } else {
            // Losing focus clears only the focus marker with -1; selectedBrief and
            // selectedPosition keep the last focused position.
            activity.briefAdapter.focusPosition = -1;
        }
    }
}
