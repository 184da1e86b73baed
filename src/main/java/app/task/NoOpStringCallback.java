/*
 * Shared request listener for the channel screen that ignores the result string.
 */
package app.task;

import app.http.HttpRequest;

/**
 * 频道界面, 空回调
 */
public final class NoOpStringCallback implements HttpRequest.HttpRequestListener {

      public static final NoOpStringCallback instance = new NoOpStringCallback(); //单例对象
      /**
       * A second name for the same shared object.
       */
      public static final NoOpStringCallback INSTANCE = instance;


     @ Override
      public final void onResult(String result) {

            // do nothing
      }
}
