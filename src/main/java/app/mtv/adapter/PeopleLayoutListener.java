/*
 * Stores the first measured height of a person tile into PeopleAdapter.itemHeight after a global
 * layout pass, then removes itself so later layouts don't overwrite it.
 */
package app.mtv.adapter;

import android.view.ViewTreeObserver;

public class PeopleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PeopleAdapter adapter;
    public final PeopleAdapter.PeopleViewHolder holder;

    public PeopleLayoutListener(PeopleAdapter adapter, PeopleAdapter.PeopleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        adapter.itemHeight = holder.itemView.getHeight();
    }
}
