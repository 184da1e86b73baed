/*
 * Shared request listener for the home screen that ignores every result.
 */
package app.task;

import app.http.HttpRequest;

/**
 * 首页, 空回调
 */
public final class NoOpHomeCallback implements HttpRequest.HttpRequestListener {

      public static final NoOpHomeCallback instance = new NoOpHomeCallback(); //单例对象


     @ Override
      public final void onResult(String result) {

            // do nothing
      }
}
