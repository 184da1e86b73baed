/*
 * Stores a Uhd4KActivity reference for ChannelAdapter focus callbacks; construction only assigns
 * the field.
 */
package app.task;

import app.ui.list.ChannelAdapter;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

public final class Uhd4KCallback implements ChannelAdapter.Channel4kFocusListener {
    public final Uhd4KActivity activity;

    public Uhd4KCallback(Uhd4KActivity activity) {
        this.activity = activity;
    }
}
