package app.task;

import app.playlist.Channel;
import app.ui.list.ChannelAdapter;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

public final class Uhd4KCallback implements ChannelAdapter.Channel4kFocusListener {
    public final Uhd4KActivity activity;

    @Override
    public void onChannelFocus(Channel channel) {
        // Focus only moves the highlight; playback starts on click, not on focus. channel must be
        // non-null.
        this.activity.channelList4kAdapter.setCurrentChannelUrl(channel.getUrl());
    }

    public Uhd4KCallback(Uhd4KActivity activity) {
        this.activity = activity;
    }
}
