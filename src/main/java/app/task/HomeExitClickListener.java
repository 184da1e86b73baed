/*
 * Dialog button listener for the home screen that reauthenticates the session.
 */
package app.task;

import android.content.DialogInterface;

import com.zalvolio.iptvgo.activity.HomeActivity;

/**
 * 首页, 对话框按钮点击
 */
public final class HomeExitClickListener implements DialogInterface.OnClickListener {

      public final HomeActivity activity;


      public HomeExitClickListener(HomeActivity a) {
            this.activity = a;
      }


     @ Override
      public final void onClick(DialogInterface dialog, int which) {

            HomeActivity a = this.activity;

            // The which argument is ignored, so every button of the dialog triggers
            // reauthentication.
            a.reauthenticateSession();
      }
}
