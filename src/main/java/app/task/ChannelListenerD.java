/*
 * Holds the channel screen activity for a channel focus listener of ChannelAdapter2.
 */
package app.task;

import com.zalvolio.iptvgo.activity.ChannelActivity;

import app.ui.list.ChannelAdapter2;

/**
 * 频道界面, 频道获取焦点
 */
public final class ChannelListenerD implements ChannelAdapter2.ChannelFocusListener {

      public final ChannelActivity activity;


      public ChannelListenerD(ChannelActivity a) {
            this.activity = a;
      }
}
