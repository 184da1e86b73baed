/*
 * Runs player commands for the 4K screen on the looper given at construction, choosing the command
 * by the message's what code.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

/**
 * 4k播放界面, 更新视频播放器
 */
public class Uhd4KHandler extends Handler {

      public final Uhd4KActivity activity;


      public Uhd4KHandler(Uhd4KActivity a, Looper looper) {
            super(looper);
            this.activity = a;
      }


      @ Override
      public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Uhd4KActivity a = this.activity;
            int n;
            // 100 starts playback and 101 stops it; 102 applies the track selection, resets speed
            // to 1x, resumes and hides the speed panel; any other code does nothing.
            switch (msg.what) {

                  case 100: //视频播放
                        n = Uhd4KActivity.DEFAULT_INDEX;
                        a.startPlayback();
                        break;

                  case 101: //视频停止
                        n = Uhd4KActivity.DEFAULT_INDEX;
                        a.stopPlayback();
                        break;

                  case 102: //设置品质
                        n = Uhd4KActivity.DEFAULT_INDEX;
                        a.applyTrackSelection();
                        a.player.setSpeed(1f);
                        a.player.resume();
                        a.speedPanel.setVisibility(View.INVISIBLE);
                        break;
            }
      }
}
