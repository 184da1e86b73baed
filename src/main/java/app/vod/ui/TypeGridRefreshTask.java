/*
 * Tells the type grid adapter its whole data set changed. Run it on the UI thread after items has
 * been edited.
 */
package app.vod.ui;

import com.zalvetor.activity.VodTypeGridActivity;

public final class TypeGridRefreshTask implements Runnable {
    public final VodTypeGridActivity activity;

    public TypeGridRefreshTask(VodTypeGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
