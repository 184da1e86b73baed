/*
 * Reports one favorite add or remove to the pdata endpoint through DualClient, and is meant to run
 * on the detail activity's executor.
 */
package app.vod.ui;

import com.zalvetor.activity.VodFilmDetailActivity;

import app.storage.AppConfig;

import dnet.DualClient;

import java.util.Locale;

public final class FavUploadTask implements Runnable
{

    public FavUploadTask(final VodFilmDetailActivity activity, final String branch)
    {
        this.activity = activity;
        this.branch = branch;
    }

    public final VodFilmDetailActivity activity;

    public final String branch;

    @Override
    public final void run()
    {
        // The op is read when the task runs, so it reflects isFavorite at that moment. The source
        // is fixed by productType (0 gives "cr"), while branch comes from the constructor.
        DualClient.icPData(String.format(Locale.ENGLISH, "%s?which=1&side=upload&type=vod&db=%s&source=%s&branch=%s&op=%s&id=%s", AppConfig.pdataUrl, this.activity.dbSource, this.activity.productType == 0 ? "cr" : "hwk", this.branch, this.activity.isFavorite ? "add" : "remove", this.activity.filmId), 1);
    }

}
