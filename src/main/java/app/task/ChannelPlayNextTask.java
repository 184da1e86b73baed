/*
 * Plays the channel whose number the user typed on the channel screen, then clears the typed
 * number.
 */
package app.task;

import android.content.Intent;
import android.view.View;

import com.zalvolio.iptvgo.activity.BackplayActivity;
import com.zalvolio.iptvgo.activity.ChannelActivity;

import com.zalvolio.iptvgo.coredata.Channel;

/**
 * 频道界面, 播放输入编号的频道
 */
public final class ChannelPlayNextTask implements Runnable {

      public final ChannelActivity activity;


      public ChannelPlayNextTask(ChannelActivity a) {
            this.activity = a;
      }


     @ Override
      public final void run() {

            ChannelActivity a = this.activity;
            a.numberText.setVisibility(View.INVISIBLE);
            // Typed numbers are 1-based, so a typed 5 becomes index 4; values out of range,
            // including the cleared -1, which becomes -2, play nothing.
            a.typedNumber = a.typedNumber - 1;

            if (a.typedNumber >= 0
                    && a.typedNumber < a.channels.size()) {

                  Channel c = a.channels.get(a.typedNumber);

                  // Channel type 0 plays through playTimeShift; any other type opens
                  // BackplayActivity with the channel passed as the "CHANNEL" extra.
                  if (a.channelType == 0)
                        a.playTimeShift(c);
                  else {

                        Intent i = new Intent(a, BackplayActivity.class);
                        i.putExtra("CHANNEL", c);
                        a.startActivity(i);
                  }
            }

            // Reset to -1 whether or not a channel played.
            a.typedNumber = -1;
      }
}
