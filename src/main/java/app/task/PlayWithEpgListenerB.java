/*
 * Holds the play screen activity for a channel focus listener of ChannelListAdapter.
 */
package app.task;

import com.zalvolio.iptvgo.activity.PlayWithEpgActivity;

import app.ui.list.ChannelListAdapter;

/**
 * 播放界面, 频道焦点回调
 */
public final class PlayWithEpgListenerB implements ChannelListAdapter.OnChannelFocusListener {

      public final PlayWithEpgActivity activity;


      public PlayWithEpgListenerB(PlayWithEpgActivity a) {
            this.activity = a;
      }
}
