/*
 * Handles a broadcast by reading its integer "taskId" extra, defaulting to -1. While the app
 * reports being in the foreground, it takes the simple class name of the resumed activity, if one
 * is still held.
 */
package com.zalvolio.iptvgo.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvolio.iptvgo.App;

public class TimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int taskId = intent.getIntExtra("taskId", -1);

        if (App.instance.inForeground) {
            Activity activity = App.instance.resumedActivity.get();
            if (activity != null) {
                String activityName = activity.getClass().getSimpleName();
            }
        }
    }
}
