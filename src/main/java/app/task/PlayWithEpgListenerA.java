/*
 * Holds the play screen activity for a channel click listener of ChannelListAdapter.
 */
package app.task;

import com.zalvolio.iptvgo.activity.PlayWithEpgActivity;

import app.ui.list.ChannelListAdapter;

/**
 * 播放界面, 频道点击回调
 */
public final class PlayWithEpgListenerA implements ChannelListAdapter.OnChannelClickListener {

      public final PlayWithEpgActivity activity;


      public PlayWithEpgListenerA(PlayWithEpgActivity a) {
            this.activity = a;
      }
}
