/*
 * Holds the play screen activity for a channel long-press listener of ChannelListAdapter.
 */
package app.task;

import com.zalvolio.iptvgo.activity.PlayWithEpgActivity;

import app.ui.list.ChannelListAdapter;

/**
 * 播放界面, 频道长按回调
 */
public final class PlayWithEpgListenerC implements ChannelListAdapter.OnChannelLongClickListener {

      public final PlayWithEpgActivity activity;


      public PlayWithEpgListenerC(PlayWithEpgActivity a) {
            this.activity = a;
      }
}
