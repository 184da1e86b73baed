/*
 * Opens the rescue screen from the login screen.
 */
package app.task;

import android.content.Intent;

import com.zalvolio.iptvgo.activity.LoginActivity;
import com.zalvolio.iptvgo.activity.RescueActivity;

/**
 * 登录界面, 打开救援界面
 */
public final class OpenRescueTask implements Runnable {

      public final LoginActivity activity;


      public OpenRescueTask(LoginActivity a) {
            this.activity = a;
      }


     @ Override
      public final void run() {

            LoginActivity a = this.activity;

            Intent i = new Intent(a, RescueActivity.class);
            // Request code 1 identifies this launch when the result comes back to LoginActivity.
            a.startActivityForResult(i, 1);
      }
}
