/*
 * Restarts time-shift playback by calling restartPlayback on the activity.
 */
package app.task;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

/**
 * 时移播放界面, 播放更新
 */
public final class TimeShiftRefreshTask implements Runnable {

      public final TimeShiftPlayActivity activity;


      public TimeShiftRefreshTask(TimeShiftPlayActivity a) {
            this.activity = a;
      }


     @ Override
      public final void run() {

            TimeShiftPlayActivity a = this.activity;

            a.restartPlayback();
      }
}
