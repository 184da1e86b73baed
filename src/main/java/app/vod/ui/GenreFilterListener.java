/*
 * Records which genre grid item has focus in the adapter's focusedPosition: the item index on
 * gain, and -1 on loss.
 */
package app.vod.ui;

import app.vod.adapter.BaseVodAdapter;

import com.zalvetor.activity.BaseGridActivity;
import com.zalvetor.activity.VodGenreGridActivity;

public final class GenreFilterListener implements BaseVodAdapter.OnItemFocusListener {
    public final VodGenreGridActivity activity;

    public GenreFilterListener(VodGenreGridActivity vodGenreGridActivity) {
        this.activity = vodGenreGridActivity;
    }

    @Override // app.vod.adapter.BaseVodAdapter.OnItemFocusListener
    public final void onItemFocusChange(int i, boolean z) {
        BaseGridActivity baseGridActivity = this.activity;
        // The last callback wins, so if focus moves from item 2 to item 5 and the loss for 2
        // arrives after the gain for 5, the value ends as -1.
        if (z) {
            baseGridActivity.adapter.focusedPosition = i;
        } else {
            baseGridActivity.adapter.focusedPosition = -1;
        }
    }
}
