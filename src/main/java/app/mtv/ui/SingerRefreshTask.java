/*
 * Runnable that calls filterSingers on the singer search activity, so the filtering can be posted
 * to the UI thread.
 */
package app.mtv.ui;

import com.torranex.activity.MtvSearchSingerActivity;

public final class SingerRefreshTask implements Runnable {

    public final MtvSearchSingerActivity activity;

    public SingerRefreshTask(MtvSearchSingerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.filterSingers();
    }
}
