/*
 * Runnable that calls setLoading(true) on the held LoginActivity each time it runs.
 */
package app.task;

import com.zalvolio.iptvgo.activity.LoginActivity;

public final class ShowLoginTask implements Runnable {

    public final LoginActivity activity;

    @Override
    public final void run() {
        activity.setLoading(true);
    }

    public ShowLoginTask(LoginActivity activity) {
        this.activity = activity;
    }
}
