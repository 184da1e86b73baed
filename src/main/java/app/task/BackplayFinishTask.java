/*
 * Runs on the UI thread once the guide has loaded. It notifies the date adapter that its data
 * changed, then posts BackplayResetTask on the date list view with a 100 ms delay.
 */
package app.task;

import com.zalvolio.iptvgo.activity.BackplayActivity;

public final class BackplayFinishTask implements Runnable {
    public final BackplayActivity activity;

    public BackplayFinishTask(BackplayActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BackplayActivity activity = this.activity;
        activity.dateAdapter.notifyDataSetChanged();
        activity.dateList.postDelayed(new BackplayResetTask(activity), 100L);
    }
}
