/*
 * Holds the playback activity as a text-list item click listener, but defines no handler method of
 * its own.
 */
package app.task;

import com.zalvolio.iptvgo.activity.BackplayActivity;

import app.ui.list.TextAdapter;

public final class BackplayListener2 implements TextAdapter.OnItemClickListener {
    public final BackplayActivity activity;

    public BackplayListener2(BackplayActivity activity) {
        this.activity = activity;
    }
}
