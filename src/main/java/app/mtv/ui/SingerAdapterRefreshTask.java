/*
 * Runnable that tells the singer grid adapter its whole data set changed, for posting to the UI
 * thread after the singer list has been modified.
 */
package app.mtv.ui;

import com.torranex.activity.MtvSearchSingerActivity;

public final class SingerAdapterRefreshTask implements Runnable {

    public final MtvSearchSingerActivity activity;

    public SingerAdapterRefreshTask(MtvSearchSingerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.singerAdapter.notifyDataSetChanged();
    }
}
