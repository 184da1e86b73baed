/*
 * Stores a Uhd4KActivity reference for ChannelAdapter click callbacks; construction only assigns
 * the field.
 */
package app.task;

import app.ui.list.ChannelAdapter;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

public final class Uhd4KListener implements ChannelAdapter.Channel4kClickListener {
    public final Uhd4KActivity activity;

    public Uhd4KListener(Uhd4KActivity activity) {
        this.activity = activity;
    }
}
