package app.mtv.ui;

import android.text.TextUtils;

import app.mtv.adapter.TabAdapter;

import com.torranex.activity.MtvSearchSingerActivity;

public final class AreaTabClickListener implements TabAdapter.OnTabClickListener {

    public final MtvSearchSingerActivity activity;

    public AreaTabClickListener(MtvSearchSingerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabClick(int position) {
        final int current = activity.areaPosition;
        if (position != current) {
            // state 2 deselects the old tab, state 1 selects the new one
            activity.areaAdapter.setTabState(current, 2);
            activity.areaPosition = position;
            activity.areaAdapter.setTabState(position, 1);
            if (TextUtils.isEmpty(activity.searchKey)) {
                activity.loadSingers();
            } else {
                activity.filterSingers();
            }
        }
    }
}
