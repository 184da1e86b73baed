/*
 * Handles a click on a genre tab in the singer search screen. When the clicked tab differs from
 * the selected one, it moves the highlight, stores the new genre index in the activity and reloads
 * the singers: from the database when the query is empty, otherwise by filtering.
 */
package app.mtv.ui;

import android.text.TextUtils;

import app.mtv.adapter.TabAdapter;

import com.torranex.activity.MtvSearchSingerActivity;

public final class GenreTabClickListener implements TabAdapter.OnTabClickListener {

    public final MtvSearchSingerActivity activity;

    public GenreTabClickListener(MtvSearchSingerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabClick(int position) {
        final int current = activity.genreIndex;
        // A click on the tab that is already selected does nothing, so no reload happens.
        if (position != current) {
            // state 2 deselects the old tab, state 1 selects the new one
            activity.genreAdapter.notifyItemChanged(current, 2);
            activity.genreIndex = position;
            activity.genreAdapter.notifyItemChanged(position, 1);
            if (TextUtils.isEmpty(activity.query)) {
                activity.loadSingersFromDb();
            } else {
                activity.filterSingers();
            }
        }
    }
}
