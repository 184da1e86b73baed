/*
 * Moves from the login screen to the home screen once three loading steps have all reported done.
 */
package app.task;

import com.zalvolio.iptvgo.activity.LoginActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 登录界面, 数据获取就绪后跳转
 */
public final class LoginReadyTask implements Runnable {

      public final LoginActivity activity;
      /**
       * Each flag is set by one loader; SortListLoadTask, for example, sets its flag before it
       * runs its completion runnable.
       */
      public final AtomicBoolean firstDone, secondDone,
              thirdDone;
      public final boolean showDialog;


      public LoginReadyTask(LoginActivity a, AtomicBoolean f, AtomicBoolean s,
                            AtomicBoolean t,
                            boolean b) {

            this.activity = a;
                 this.firstDone = f;
                 this.secondDone = s;
                 this.thirdDone = t;
                 this.showDialog = b;
      }


     @ Override
      public final void run() {

            LoginActivity a = this.activity;
            AtomicBoolean f = this.firstDone, s = this.secondDone,
                    t = this.thirdDone;
            boolean b = this.showDialog;

            // LoginToHomeTask is posted to the UI thread only when all three flags are true, so
            // the loader that finishes last triggers the move.
            if (f.get() && s.get() && t.get() == true)
                  a.runOnUiThread(new LoginToHomeTask(a, b));
      }
}
