/*
 * Shows the server's last return message, held in EpgCache, as a toast on the login screen.
 */
package app.task;

import com.zalvolio.iptvgo.activity.LoginActivity;

import app.data.EpgCache;

import app.util.AppUtils;

/**
 * 登录界面, 处理频道播放链接
 */
public final class LoginRedirectTask implements Runnable {

      public final LoginActivity activity;


      public LoginRedirectTask(LoginActivity a) {
            this.activity = a;
      }


     @ Override
      public final void run() {

            LoginActivity a = this.activity;
            // The message is read when the task runs, not when the task is created.
            String message = EpgCache.returnMessage; //服务器返回的消息

            AppUtils.showToast(a, message);
      }
}
