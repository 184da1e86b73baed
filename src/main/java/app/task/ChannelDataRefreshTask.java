/*
 * Refreshes the channel screen's program guide, at most once per ten minutes. With autoPlay set,
 * it fetches the guide synchronously through VideoClient and parses it into the shared cache.
 * Otherwise it picks a language-specific XML address, swaps its host and issues an HttpRequest,
 * whose response goes to ChannelResponseHandler.
 */
package app.task;

import com.zalvolio.iptvgo.activity.ChannelActivity;

import app.data.AppConfig;
import app.data.EpgCache;
import app.data.XmlParser;
import app.http.HttpRequest;

import dnet.VideoClient;

import java.util.Locale;

/**
 * 频道界面, 节目单后台刷新
 */
public final class ChannelDataRefreshTask implements Runnable {

      public final ChannelActivity activity;


      public ChannelDataRefreshTask(ChannelActivity a) {
            this.activity = a;
      }


     @ Override
      public final void run() {

            ChannelActivity a = this.activity;

            /* 10min更新一次节目单 */
             if (System.currentTimeMillis() - EpgCache.lastUpdateTime < 10*60*1000) return;

                  // The throttle above compares the current time with EpgCache.lastUpdateTime:
                  // 10*60*1000 = 600000 ms. In this branch the time is stamped only after a
                  // successful parse.
                  if (AppConfig.autoPlay) {

                        String result = VideoClient.getStaticData(
                                String.format(Locale.ENGLISH,
                                        "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                                        AppConfig.allEpgUrl,
                                        AppConfig.userName,
                                        AppConfig.password,
                                        AppConfig.androidId,
                                        AppConfig.supportedLanguages[AppConfig.languageIndex],
                                        506
                                )
                        );

                        // A reply starting with "-" or "+" is treated as an error and is not
                        // parsed; the reply is also ignored once the activity is destroyed.
                        if ( !a.isDestroyed()
                                && !result.startsWith("-")
                                && !result.startsWith("+")
                        ) {

                              XmlParser.parseProgramGuide(result);
                              EpgCache.lastUpdateTime = System.currentTimeMillis();
                        }

                  } else {

                        String url;
                        // Indexes 2 and above (US, Japan, Korea) use the English file; 0 and 1 use
                        // the Chinese one.
                        if (AppConfig.languageIndex >= 2)
                              url = "http://epg.example:8380/All_en.xml";
                        else url = "http://epg.example:8380/All_cn.xml";
                        String current = url.substring(
                                url.indexOf("//", 5) + 2, url.indexOf(":", 7)
                        );
                        url = url.replace(current,
                                VideoClient.getPositiveIp(current, 0)
                        );

                        HttpRequest request = new HttpRequest();
                        request.url = url; //xml路径
                        // The result-string callback does nothing; the response is handled by
                        // ChannelResponseHandler.
                        request.resultListener = NoOpStringCallback.instance;
                        request.responseListener = new ChannelResponseHandler(a);
                        request.execute();
                  }
      }
}
