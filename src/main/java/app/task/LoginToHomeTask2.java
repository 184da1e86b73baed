/*
 * Leaves the login screen for the home screen, telling the home screen whether the user changed.
 */
package app.task;

import android.app.Activity;
import android.content.Intent;

import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.LoginActivity;

import app.data.AppConfig;

/**
 * 登录界面, 跳转到首页
 */
public final class LoginToHomeTask2 implements Runnable {

      public final LoginActivity activity;
      public final boolean userChanged;


      public LoginToHomeTask2(LoginActivity a, boolean c) {
            this.activity = a;
            this.userChanged = c;
      }


     @ Override
      public final void run() {

            Activity a = this.activity;
            boolean c = this.userChanged;

            // AppConfig.startTime is reset to 0 before the home screen starts; the login activity
            // is finished so that back does not return to it.
            AppConfig.startTime = 0L;
            Intent i = new Intent(a, HomeActivity.class);
            i.putExtra("IS_USER_CHANGED", c);
            a.startActivity(i);
            a.finish();
      }
}
