/*
 * Sends an HTTP GET for one url through one OkHttpClient shared by every instance, either enqueued
 * on OkHttp's own threads or executed on the caller's thread. Both paths end in deliver, which
 * hands the response to the response listener and then closes it, or in fail, which passes the url
 * to the failure listener; a null listener is skipped. The url and listeners must be set before a
 * call, since each call reads them at that moment.
 */
package com.common.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET of one url with a failure listener (gets the url) and a response listener.
 */
public class HttpHelper {

    public interface OnFailureListener {
        void onFailure(String url);
    }

    public interface OnResponseListener {
        void onResponse(Response response) throws IOException;
    }

    /**
     * Shared by all helpers, so every request goes through the same connection pool and
     * dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private String url;
    private OnFailureListener onFailureListener;
    private OnResponseListener onResponseListener;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns this so the two listener setters chain; setUrl returns nothing and cannot start a
     * chain.
     */
    public HttpHelper setOnFailureListener(OnFailureListener listener) {
        this.onFailureListener = listener;
        return this;
    }

    public HttpHelper setOnResponseListener(OnResponseListener listener) {
        this.onResponseListener = listener;
        return this;
    }

    public void httpGetAsync() {
        // Copying the fields into finals makes the enqueued callback report with the url and
        // listeners of this call, even if the setters run again before it answers.
        final String target = url;
        final OnFailureListener failure = onFailureListener;
        final OnResponseListener listener = onResponseListener;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed url, so that
            // case is reported through fail before anything is enqueued.
            client.newCall(new Request.Builder().url(target).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(failure, target);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Reached for any HTTP status, 404 or 500 included; only transport errors go
                    // to onFailure.
                    deliver(response, listener, failure, target);
                }
            });
        } catch (IllegalArgumentException e) {
            fail(failure, target);
        }
    }

    /**
     * Runs the request and the listener on the calling thread.
     */
    public void httpGetSync() {
        try {
            // execute blocks the calling thread until the response headers arrive.
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            deliver(response, onResponseListener, onFailureListener, url);
        } catch (IOException | IllegalArgumentException e) {
            fail(onFailureListener, url);
        }
    }

    /**
     * The response is closed in finally after the listener returns, so the listener must read the
     * body before returning. An IOException from the listener becomes a failure report with the
     * url.
     */
    private static void deliver(Response response, OnResponseListener listener, OnFailureListener failure, String url) {
        try {
            if (listener != null) {
                listener.onResponse(response);
            }
        } catch (IOException e) {
            fail(failure, url);
        } finally {
            response.close();
        }
    }

    private static void fail(OnFailureListener failure, String url) {
        if (failure != null) {
            failure.onFailure(url);
        }
    }
}
