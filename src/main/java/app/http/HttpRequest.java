/*
 * Wraps one OkHttp call to the public url field; the caller picks where it runs and where its
 * results go. execute builds a GET. With no executor it goes through OkHttp's own dispatcher via
 * enqueue; with an executor, the blocking call.execute() runs on that executor's thread. Every
 * reply goes through deliver, which hands it to responseListener and then closes it. Every failure
 * text goes through onError. All requests share the one client, so they share its dispatcher and
 * connection pool, which HttpHelper also uses. Set url and the listeners before execute or post,
 * because they are read when the call is built and when it finishes.
 */
package app.http;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request to url. execute() sends a GET in the background and hands the reply to
 * responseListener, or an error text to resultListener; the callbacks run off the UI thread.
 */
public class HttpRequest {

    public interface HttpRequestListener {
        void onResult(String error);
    }

    public interface HttpResponseListener {
        void onResponse(Response response) throws IOException;
    }

    /**
     * One client for every request. It is package-visible so HttpHelper can reach its dispatcher
     * and connection pool, and sharing it lets connections be reused across requests.
     */
    static final OkHttpClient client = new OkHttpClient();

    public String url;
    public HttpRequestListener resultListener;
    public HttpResponseListener responseListener;
    /**
     * Null unless setExecutor is called, which makes execute fall back to OkHttp's asynchronous
     * enqueue.
     */
    private Executor executor;

    public void setErrorCallback(HttpRequestListener listener) {
        this.resultListener = listener;
    }

    public void setResponseCallback(HttpResponseListener listener) {
        this.responseListener = listener;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void execute() {
        final Call call;
        try {
            // A malformed url makes the builder throw IllegalArgumentException; it is reported
            // through onError and no request is sent.
            call = client.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            onError(e.getMessage());
            return;
        }
        if (executor == null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    onError(e.getMessage());
                }

                @Override
                public void onResponse(Call c, Response response) {
                    deliver(response);
                }
            });
        } else {
            // The blocking execute runs on the executor's thread, so deliver and onError run there
            // rather than on OkHttp's dispatcher threads.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        deliver(call.execute());
                    } catch (IOException e) {
                        onError(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sends json to url in the background; the reply is ignored.
     */
    public void post(String json) {
        try {
            client.newCall(new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call c, IOException e) {
                            onError(e.getMessage());
                        }

                        @Override
                        public void onResponse(Call c, Response response) {
                            // The reply is closed unread so its connection can go back to the
                            // shared pool.
                            response.close();
                        }
                    });
        } catch (IllegalArgumentException e) {
            onError(e.getMessage());
        }
    }

    private void deliver(Response response) {
        try {
            if (responseListener != null) {
                responseListener.onResponse(response);
            }
        } catch (IOException e) {
            onError(e.getMessage());
        } finally {
            // Closing in finally releases the connection even when the listener throws or is null,
            // so a listener must read the body before it returns.
            response.close();
        }
    }

    private void onError(String error) {
        // With no error listener the failure is dropped, and error can be null when the exception
        // carried no message.
        if (resultListener != null) {
            resultListener.onResult(error);
        }
    }
}
