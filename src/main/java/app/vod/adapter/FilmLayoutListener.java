/*
 * Records the laid-out height of one film cell into the adapter's itemHeight. It removes itself on
 * its first callback, so later layouts leave the value unchanged.
 */
package app.vod.adapter;

import android.view.ViewTreeObserver;

public class FilmLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FilmAdapter adapter;
    public final FilmAdapter.FilmViewHolder holder;

    public FilmLayoutListener(FilmAdapter adapter, FilmAdapter.FilmViewHolder holder) {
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
