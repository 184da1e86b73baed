/*
 * Seeks time-shift playback by storing a new start position on the activity and then restarting
 * playback.
 */
package app.task;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

/**
 * 时移播放界面, 跳转到对应进度
 */
public final class TimeShiftSeekTask implements Runnable {

      public final TimeShiftPlayActivity activity;
      public final int position;


      public TimeShiftSeekTask(TimeShiftPlayActivity a, int position) {
            this.activity = a;
            this.position = position;
      }


     @ Override
      public final void run() {

            TimeShiftPlayActivity a = this.activity;
            int p = this.position;

            // Must be stored before restartPlayback runs, so that the restart sees the new value.
            a.playbackStartSecond = p;
            a.restartPlayback();
      }
}
