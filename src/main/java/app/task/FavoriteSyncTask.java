/*
 * Uploads a channel's favorite state through DualClient.icPData.
 */
package app.task;

import app.data.AppConfig;
import com.zalvolio.iptvgo.coredata.Channel;

import dnet.DualClient;

import java.util.Locale;

/**
 * 频道界面, 上传收藏状态
 */
public final class FavoriteSyncTask implements Runnable {

      public final Channel channel;


      public FavoriteSyncTask(Channel c) {
            this.channel = c;
      }


     @ Override
      public final void run() {

            Channel c = this.channel;

            // isFav is read when the task runs: true sends op=add and false sends op=remove,
            // together with the channel's id.
            DualClient.icPData(String.format(Locale.ENGLISH,
                    "%s?which=1&side=upload&type=live&op=%s&id=%s",
                    AppConfig.pdataUrl, c.isFav ? "add" : "remove", c.channelId),
                    1
            );
      }
}
