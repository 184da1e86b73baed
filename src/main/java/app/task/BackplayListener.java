package app.task;

import app.ui.list.TextAdapter;

import com.zalvolio.iptvgo.activity.BackplayActivity;

public final class BackplayListener implements TextAdapter.OnItemFocusListener {

    public final BackplayActivity activity;

    @Override
    public void onItemFocus(int position, boolean isFocused) {
        // Only gained focus selects a channel; losing focus is ignored. position is passed
        // unchanged.
        if (isFocused) this.activity.selectChannel(position);
    }

    public BackplayListener(BackplayActivity activity) {
        this.activity = activity;
    }
}
