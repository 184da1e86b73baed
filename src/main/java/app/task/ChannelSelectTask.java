/*
 * Selects the currently playing channel in the channel screen's list.
 */
package app.task;

import com.zalvolio.iptvgo.activity.ChannelActivity;

import app.data.EpgCache;

/**
 * 频道界面, 跳转到当前频道
 */
public final class ChannelSelectTask implements Runnable {

      public final ChannelActivity activity;


      public ChannelSelectTask(ChannelActivity a) {
            this.activity = a;
      }


     @ Override
      public final void run() {

            ChannelActivity a = this.activity;
            // indexOf returns -1 when EpgCache.currentChannel is not in the list, and that -1 is
            // passed to selectChannel unchanged.
            a.selectChannel(a.channels.indexOf(EpgCache.currentChannel));
      }
}
