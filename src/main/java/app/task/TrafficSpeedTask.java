/*
 * Estimates download speed from device-wide received bytes. While the speed panel is not INVISIBLE
 * (GONE counts as shown), it formats the bytes received since the previous run, divided by 1000,
 * as "N KB/s". The text is then shown through Uhd4KTitleRunnable on the UI thread.
 */
package app.task;

import android.net.TrafficStats;
import android.view.View;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

public final class TrafficSpeedTask implements Runnable {
    public final Uhd4KActivity activity;

    public TrafficSpeedTask(Uhd4KActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Uhd4KActivity activity = this.activity;
        try {
            if (activity.speedPanel.getVisibility() != View.INVISIBLE) {
                long rxBytes = TrafficStats.getTotalRxBytes();
                // The figure covers the gap since the previous call, so it is a per-second rate
                // only when the task runs once a second; for example, 250000 new bytes give "250
                // KB/s".
                String speed = ((rxBytes - activity.lastRxBytes) / 1000L) + " KB/s";
                activity.lastRxBytes = rxBytes;
                activity.runOnUiThread(new Uhd4KTitleRunnable(activity, speed));
            } else {
                // While the panel is hidden only the baseline is updated, so the first reading
                // after it reappears leaves out bytes received in the meantime.
                activity.lastRxBytes = TrafficStats.getTotalRxBytes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
