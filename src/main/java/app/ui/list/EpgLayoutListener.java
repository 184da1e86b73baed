/*
 * Measures a bound EPG row once after layout, then stores its height and the ratio of parent
 * height to row height in the owning EpgAdapter.
 */
package app.ui.list;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class EpgLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EpgAdapter.EpgViewHolder holder;
    public final EpgAdapter owner;
    public final ViewGroup parent;

    public EpgLayoutListener(EpgAdapter owner, EpgAdapter.EpgViewHolder holder, ViewGroup parent) {
        this.owner = owner;
        this.holder = holder;
        this.parent = parent;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so it runs only once. For example, a 600 px list over 60 px rows gives a
        // ratio of 10.
        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        float height = parent.getHeight();
        owner.itemHeight = holder.itemView.getHeight();
        owner.ratio = height / owner.itemHeight;
    }
}
