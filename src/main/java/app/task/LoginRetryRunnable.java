package app.task;

import com.zalvolio.iptvgo.activity.LoginActivity;

/**
 * Sets the login activity's loading state to true. The channel loader queues it right after a
 * master-connection error.
 */
public final class LoginRetryRunnable implements Runnable {
    public final LoginActivity activity;

    @Override
    public final void run() {
        activity.setLoading(true);
    }

    public LoginRetryRunnable(LoginActivity activity) {
        this.activity = activity;
    }
}
