/*
 * UI-thread step that calls setLoading(true) on the login activity; LoginEmergencyTask posts it as
 * its final action.
 */
package app.task;

import com.zalvolio.iptvgo.activity.LoginActivity;

public final class LoginShowTask implements Runnable {
    public final LoginActivity activity;

    public LoginShowTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.setLoading(true);
    }
}
