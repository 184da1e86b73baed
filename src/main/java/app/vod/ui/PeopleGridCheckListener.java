/*
 * Focus callback for the people grid. It stores the focused cell index in the adapter reached
 * through BaseGridActivity, and resets it to -1 when a cell reports that it lost focus.
 */
package app.vod.ui;

import com.zalvetor.activity.BaseGridActivity;
import com.zalvetor.activity.VodPeopleGridActivity;

import app.vod.adapter.BaseVodAdapter;

public final class PeopleGridCheckListener implements BaseVodAdapter.OnItemFocusListener {
    public final VodPeopleGridActivity activity;

    public PeopleGridCheckListener(VodPeopleGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemFocusChange(int position, boolean hasFocus) {
        BaseGridActivity gridActivity = activity;
        if (hasFocus) {
            gridActivity.adapter.focusedPosition = position;
        } else {
            gridActivity.adapter.focusedPosition = -1;
        }
    }
}
