package app.task;

import com.zalvolio.iptvgo.activity.ChannelActivity;

import app.http.HttpRequest;

/**
 * 频道界面, 空回调
 */
public final class NoOpStringCallback implements HttpRequest.HttpRequestListener {

      public static final NoOpStringCallback instance = new NoOpStringCallback(); //单例对象
      public static final NoOpStringCallback INSTANCE = instance;


     @ Override
      public final void onResult(String result) {

        int n = ChannelActivity.DEFAULT_TYPE;
            // do nothing
      }
}
