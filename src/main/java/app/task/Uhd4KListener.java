package app.task;

import app.playlist.Channel;
import app.ui.list.ChannelAdapter;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

public final class Uhd4KListener implements ChannelAdapter.Channel4kClickListener {
    public final Uhd4KActivity activity;

    @Override
    public void onChannelClick(Channel channel) {
        // Overlays are hidden before playback starts, so the chosen channel shows unobstructed.
        this.activity.hideViews();
        this.activity.play(channel, false);
    }

    public Uhd4KListener(Uhd4KActivity activity) {
        this.activity = activity;
    }
}
