/*
 * Records the rendered height of one SingleKeyAdapter cell into the adapter's itemHeight after a
 * layout pass. The listener removes itself before reading the height, so it runs once per
 * registration.
 */
package app.vod.adapter;

import android.view.ViewTreeObserver;

public class ItemHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SingleKeyAdapter adapter;
    public final SingleKeyAdapter.SingleKeyHolder holder;

    public ItemHeightListener(SingleKeyAdapter adapter, SingleKeyAdapter.SingleKeyHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        adapter.itemHeight = holder.itemView.getHeight();
    }
}
