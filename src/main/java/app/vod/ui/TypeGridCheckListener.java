package app.vod.ui;

import com.zalvetor.activity.BaseGridActivity;
import com.zalvetor.activity.VodTypeGridActivity;

import app.vod.adapter.BaseVodAdapter;

/**
 * Focus callback for the type grid. It stores the focused cell index in the adapter reached
 * through BaseGridActivity, or -1 once a cell reports that it lost focus.
 */
public final class TypeGridCheckListener implements BaseVodAdapter.OnItemFocusListener {
    public final VodTypeGridActivity activity;

    public TypeGridCheckListener(VodTypeGridActivity activity) {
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
