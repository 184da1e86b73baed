/*
 * UI-thread step that appends the given EPG items to the activity's list without clearing it. It
 * then notifies the adapter of the change and makes epgRecycler focusable.
 */
package app.task;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

import java.util.List;

public final class Uhd4KListUpdater implements Runnable {
    public final Uhd4KActivity activity;
    public final List items;

    public Uhd4KListUpdater(Uhd4KActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.epgItems.addAll(this.items);
        this.activity.epgAdapter.notifyDataSetChanged();
        this.activity.epgRecycler.setFocusable(true);
    }
}
