/*
 * Runnable that commits a typed channel number on Uhd4KActivity and clears it afterwards.
 */
package app.task;

import android.view.View;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

public final class ResetPlayTask implements Runnable {

    public final Uhd4KActivity activity;

    @Override
    public final void run() {
        Uhd4KActivity activityRef = this.activity;
        // INVISIBLE, so the number overlay keeps its layout space.
        activityRef.channelNumberText.setVisibility(View.INVISIBLE);
        // The pending number is one-based and switchChannel takes an index, so number 5 selects
        // index 4; -1 then marks no entry pending.
        activityRef.switchChannel(activityRef.pendingChannelNumber - 1, true);
        activityRef.pendingChannelNumber = -1;
    }
    
    public ResetPlayTask(Uhd4KActivity activityRef) {
        this.activity = activityRef;
    }
}
