/*
 * Runnable that shows message as a toast and then finishes the Uhd4KActivity. requireNonNull makes
 * a null activity throw NullPointerException before any toast is attempted.
 */
package app.task;

import android.app.Activity;

import app.util.AppUtils;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

import java.util.Objects;

public final class FinishWithMessageTask implements Runnable {

    public final Uhd4KActivity activity;
    public final String message;

    @Override
    public final void run() {
        Activity activity = this.activity;
        String messageRef = this.message;
        Objects.requireNonNull(activity);
        AppUtils.showToast(activity, messageRef);
        activity.finish();
    }

    public FinishWithMessageTask(Uhd4KActivity activityRef, String messageRef) {
        this.activity = activityRef;
        this.message = messageRef;
    }
}
