/*
 * Runnable that calls selectDate with 0 on the held BackplayActivity each time it runs.
 */
package app.task;

import com.zalvolio.iptvgo.activity.BackplayActivity;

public final class BackplayResetTask implements Runnable {

    public final BackplayActivity activity;

    @Override
    public final void run() {
        this.activity.selectDate(0);
    }

    public BackplayResetTask(BackplayActivity activity) {
        this.activity = activity;
    }
}
