/*
 * Restarts playback on the play screen by stopping it and then starting it again, in that order.
 */
package app.task;

import com.zalvolio.iptvgo.activity.PlayWithEpgActivity;

/**
 * 播放界面, 重新开始播放
 */
public final class PlayWithEpgRefreshTask implements Runnable {

      public final PlayWithEpgActivity activity;


      public PlayWithEpgRefreshTask(PlayWithEpgActivity a) {
            this.activity = a;
      }


     @ Override
      public final void run() {

            PlayWithEpgActivity a = this.activity;

            a.stopPlayback();
            a.startPlayback();
      }
}
