/*
 * Holds the channel screen activity for a channel click listener of ChannelAdapter2.
 */
package app.task;

import com.zalvolio.iptvgo.activity.ChannelActivity;

import app.ui.list.ChannelAdapter2;

/**
 * 频道界面, 频道点击
 */
public final class ChannelListenerC implements ChannelAdapter2.ChannelClickListener {

      public final ChannelActivity activity;


      public ChannelListenerC(ChannelActivity a) {
            this.activity = a;
      }
}
