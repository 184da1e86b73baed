/*
 * Runnable that calls changePage(0) on the singer search activity; SingerSearchTask posts it to
 * the UI thread after it stores a page.
 */
package app.mtv.ui;

import com.torranex.activity.MtvSearchSingerActivity;

public final class SingerFirstPageTask implements Runnable {

    public final MtvSearchSingerActivity activity;

    public SingerFirstPageTask(MtvSearchSingerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.changePage(0);
    }
}
