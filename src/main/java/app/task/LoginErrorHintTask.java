/*
 * Shows a server error in the login screen's status text.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

/**
 * 登录界面, 显示服务器返回的错误信息
 */
public final class LoginErrorHintTask implements Runnable {

      public final LoginActivity activity;
      public final String error;


      public LoginErrorHintTask(LoginActivity activity, String error) {
            this.activity = activity;
            this.error = error;
      }


     @ Override
      public final void run() {

            LoginActivity a = this.activity;
            String error = this.error;

            // The localized error hint is prefixed to the raw server reply, e.g. the "-" or "+"
            // prefixed reply passed in by SortListLoadTask.
            a.statusText.setText(
                    String.format("%s%s", a.getString(R.string.hint_sortxml_error), error));
      }
}
