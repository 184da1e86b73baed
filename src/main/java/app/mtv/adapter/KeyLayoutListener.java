/*
 * Records the measured height of one key item on its KeyAdapter after the first global layout,
 * then unregisters itself so the measurement happens only once.
 */
package app.mtv.adapter;

import android.view.ViewTreeObserver;

public class KeyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyAdapter adapter;
    public final KeyAdapter.KeyViewHolder holder;

    public KeyLayoutListener(KeyAdapter adapter, KeyAdapter.KeyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        adapter.itemHeight = holder.itemView.getHeight();
    }
}
