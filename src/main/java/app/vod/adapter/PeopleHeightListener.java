/*
 * Stores the laid-out height of one PeopleAdapter cell in the adapter's itemHeight. It unregisters
 * itself on the first global layout callback, so the value is read once per registration.
 */
package app.vod.adapter;

import android.view.ViewTreeObserver;

public class PeopleHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final PeopleAdapter adapter;
    public final PeopleAdapter.PeopleHolder holder;

    public PeopleHeightListener(PeopleAdapter  adapter, PeopleAdapter.PeopleHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        adapter.itemHeight = holder.itemView.getHeight();
    }
}
