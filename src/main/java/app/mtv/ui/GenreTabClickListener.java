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
        final int current = activity.genrePosition;
        if (position != current) {
            // state 2 deselects the old tab, state 1 selects the new one
            activity.genreAdapter.setTabState(current, 2);
            activity.genrePosition = position;
            activity.genreAdapter.setTabState(position, 1);
            if (TextUtils.isEmpty(activity.searchKey)) {
                activity.loadSingers();
            } else {
                activity.filterSingers();
            }
        }
    }
}
