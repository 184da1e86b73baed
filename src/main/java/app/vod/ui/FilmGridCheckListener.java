/*
 * Focus callback for the film grid. It stores the focused cell index in the adapter reached
 * through BaseGridActivity, or -1 once a cell reports that it lost focus.
 */
package app.vod.ui;

import com.zalvetor.activity.BaseGridActivity;
import com.zalvetor.activity.VodFilmGridActivity;

import app.vod.adapter.BaseVodAdapter;

public final class FilmGridCheckListener implements BaseVodAdapter.OnItemFocusListener {
    public final VodFilmGridActivity activity;

    public FilmGridCheckListener(VodFilmGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemFocusChange(int position, boolean hasFocus) {
        // The adapter field is read through the BaseGridActivity type, where it is reachable for
        // every grid screen.
        BaseGridActivity gridActivity = activity;
        if (hasFocus) {
            gridActivity.adapter.focusedPosition = position;
        } else {
            gridActivity.adapter.focusedPosition = -1;
        }
    }
}
