/*
 * Leaves the login screen for the home screen to force an update, passing along the update type
 * and update address.
 */
package app.task;

import android.app.Activity;
import android.content.Intent;

import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.LoginActivity;

/**
 * 登录界面, 强制升级窗口检测
 */
public final class EmergencyUpdateTask implements Runnable {

      public final LoginActivity activity;
      public final String updateType; //更新类型
      public final String updateUrl; //更新路径


      public EmergencyUpdateTask(LoginActivity a, String t, String u) {
            this.activity = a;
            this.updateType = t;
            this.updateUrl = u;
      }


     @ Override
      public final void run() {

            Activity a = this.activity;
            String t = this.updateType;
            String u = this.updateUrl;

            // IS_EMERGENCY marks this launch as a forced update; finishing the login activity
            // keeps it out of the back stack.
            Intent i = new Intent(a, HomeActivity.class);
            i.putExtra("IS_EMERGENCY", true);
            i.putExtra("UPDATE_URL", u);
            i.putExtra("UPDATE_TYPE", t);
            a.startActivity(i);
            a.finish();
      }
}
