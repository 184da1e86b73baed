/*
 * Keeps a BackplayActivity reference for TextAdapter item-focus callbacks; the constructor only
 * stores it.
 */
package app.task;

import app.ui.list.TextAdapter;

import com.zalvolio.iptvgo.activity.BackplayActivity;

public final class BackplayListener implements TextAdapter.OnItemFocusListener {

    public final BackplayActivity activity;

    public BackplayListener(BackplayActivity activity) {
        this.activity = activity;
    }
}
