/*
 * Holds the channel screen activity for a channel long-press listener of ChannelAdapter2.
 */
package app.task;

import com.zalvolio.iptvgo.activity.ChannelActivity;

import app.ui.list.ChannelAdapter2;

/**
 * 频道界面, 频道长按
 */
public final class ChannelListenerA implements ChannelAdapter2.ChannelLongClickListener {

      public final ChannelActivity activity;


      public ChannelListenerA(ChannelActivity a) {
            this.activity = a;
      }
}
