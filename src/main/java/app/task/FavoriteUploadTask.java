/*
 * Reports a single live-channel favourite change to the pdata service. op is "add" when enabled is
 * true and "remove" otherwise, and the channel id goes into the query. The value returned by
 * DualClient.icPData is not used.
 */
package app.task;

import app.playlist.Channel;
import app.playlist.Config;

import dnet.DualClient;

import java.util.Locale;

public final class FavoriteUploadTask implements Runnable {
    public final boolean enabled;
    public final Channel channelItem;

    public FavoriteUploadTask(boolean enabled, Channel channelItem) {
        this.enabled = enabled;
        this.channelItem = channelItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean enabled = this.enabled;
        Channel channelItem = this.channelItem;
        DualClient.icPData(String.format(Locale.ENGLISH, "%s?which=1&side=upload&type=live&op=%s&id=%s", Config.pdataUrl, enabled ? "add" : "remove", channelItem.id), 1);
    }
}
