/*
 * Scrolls the 4K screen's channel list to the current channel and marks it as the focused item.
 */
package app.task;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

/**
 * 4k播放界面, 滚动到当前频道
 */
public final class Uhd4KScrollTask implements Runnable {

      public final Uhd4KActivity activity;


      public Uhd4KScrollTask(Uhd4KActivity a) {
            this.activity = a;
      }


     @ Override
      public final void run() {

            // A currentIndex below 0 becomes 0, e.g. -1 scrolls to the first item; offset 0 puts
            // the item at the top. The cast requires the list to use a LinearLayoutManager.
            Uhd4KActivity a = this.activity;

            /* 跳转到当前播放频道 */
            ( (LinearLayoutManager) a.channelRecycler.getLayoutManager() )
                    .scrollToPositionWithOffset(
                            Math.max(a.currentIndex, 0),
                            0
                    );
            a.channelAdapter.lastFocused = Math.max(a.currentIndex, 0);
            // Passing payload 3 rebinds only this item as a partial update instead of a full
            // rebind.
            a.channelAdapter.notifyItemChanged(
                    Math.max(a.currentIndex, 0),
                    3
            );
      }
}
