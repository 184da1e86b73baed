/*
 * Records the laid-out height of one episode cell into the adapter's itemHeight. It removes itself
 * on its first callback, so the value is taken from a single layout pass.
 */
package app.vod.adapter;

import android.view.ViewTreeObserver;

public class EpisodeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EpisodeAdapter adapter;
    public final EpisodeAdapter.EpisodeViewHolder holder;

    public EpisodeLayoutListener(EpisodeAdapter adapter, EpisodeAdapter.EpisodeViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        //当前 view 已经调用过一次回调了，应该取消监听。不然由于 draw 的触发，会一直回调
        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        adapter.itemHeight = holder.itemView.getHeight();
    }
}
