/*
 * Leaves the login screen for the home screen. It resets AppConfig.startTime to 0 and starts
 * HomeActivity with the userChanged flag in the IS_USER_CHANGED extra. It then finishes the login
 * activity so that back navigation does not return to it.
 */
package app.task;

import android.content.Intent;

import app.data.AppConfig;

import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class LoginToHomeTask implements Runnable {
    public final LoginActivity activity;
    public final boolean userChanged;

    public LoginToHomeTask(LoginActivity activity, boolean userChanged) {
        this.activity = activity;
        this.userChanged = userChanged;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppConfig.startTime = 0L;
        Intent intent = new Intent(this.activity, HomeActivity.class);
        intent.putExtra("IS_USER_CHANGED", this.userChanged);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
