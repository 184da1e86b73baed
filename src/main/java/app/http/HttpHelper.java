package app.http;

import android.app.Activity;

import okhttp3.Call;

/**
 * Request cleanup called by the base activities in onDestroy.
 */
public class HttpHelper {

    /**
     * Cancels the calls tagged with this activity.
     */
    public static void release(Activity activity) {
        for (Call call : HttpRequest.client.dispatcher().queuedCalls()) {
            if (call.request().tag() == activity) call.cancel();
        }
        for (Call call : HttpRequest.client.dispatcher().runningCalls()) {
            if (call.request().tag() == activity) call.cancel();
        }
    }

    /**
     * Nothing is registered per activity, so there is nothing to drop.
     */
    public static void detach(Activity activity) {
    }

    /**
     * Closes idle connections; calls of other activities go on.
     */
    public static void cleanUp() {
        HttpRequest.client.connectionPool().evictAll();
    }
}
