/*
 * Runnable that reports a favourite change for one video id to AppState.pdataUrl through
 * DualClient.icPData. The op parameter is "add" or "remove" depending on activity.favorite at run
 * time. The db, source and branch parameters are fixed, and the reply is discarded.
 */
package app.vod.actions;

import app.cache.AppState;

import com.prinolix.activity.DetailActivity;

import dnet.DualClient;

import java.util.Locale;

public final class UploadFavoriteTask implements Runnable
{
    public final DetailActivity activity;
    public final String videoId;

    public UploadFavoriteTask(DetailActivity activity, String videoId)
    {
        this.activity = activity;
        this.videoId = videoId;
    }

    @Override
    public final void run()
    {
        final DetailActivity activity = this.activity;
        final String videoId = this.videoId;
        final String url = String.format(Locale.ENGLISH, "%s?which=1&side=upload&type=vod&db=%s&source=%s&branch=%s&op=%s&id=%s",
                AppState.pdataUrl, "gotv", "gotv", "gotv", activity.favorite ? "add" : "remove", videoId);
        DualClient.icPData(url, 1);
    }
}
