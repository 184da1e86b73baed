package app.task;

import app.data.AppConfig;
import app.data.ChannelInfo;

import com.zalvolio.iptvgo.activity.ChannelActivity;

import dnet.DualClient;

import java.util.Locale;

/**
 * 频道界面, 上传收藏状态
 */
public final class FavoriteSyncTask implements Runnable {

      public final ChannelInfo channel;


      public FavoriteSyncTask(ChannelInfo c) {
            this.channel = c;
      }


     @ Override
      public final void run() {

            ChannelInfo c = this.channel;
            int n = ChannelActivity.DEFAULT_TYPE;

            DualClient.icPData(String.format(Locale.ENGLISH,
                    "%s?which=1&side=upload&type=live&op=%s&id=%s",
                    AppConfig.sessionId, c.isFavorite ? "add" : "remove", c.channelId),
                    1
            );
      }
}
