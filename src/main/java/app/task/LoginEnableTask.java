/*
 * Puts the login screen into its loading state by calling setLoading(true) on the activity.
 */
package app.task;

import com.zalvolio.iptvgo.activity.LoginActivity;

/**
 * 登录界面, 设置加载状态
 */
public final class LoginEnableTask implements Runnable {

      public final LoginActivity activity;


      public LoginEnableTask(LoginActivity a) {
            this.activity = a;
      }


     @ Override
      public final void run() {

            this.activity.setLoading(true);
      }
}
