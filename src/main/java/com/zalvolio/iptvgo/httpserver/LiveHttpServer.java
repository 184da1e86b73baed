/*
 * Local NanoHTTPD server that turns JSON playlists of segment paths into one continuous chunked
 * byte stream. For each new request, it hashes getMixedNumber of p0 to p3 with MD5 and compares
 * the result with s. On a match, it resets the producer and cache, fetches the startTime playlist
 * synchronously to fill the queue, then resumes the producer. The response body is an InputStream
 * that reads from DataCache. DataProducer calls fetchM3u8 again to refill its queue. setLiveUrl
 * must be called before any fetch.
 */
package com.zalvolio.iptvgo.httpserver;

import android.text.TextUtils;

import com.common.util.HttpHelper;
import com.common.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveHttpServer extends NanoHTTPD {

    public static final int port = 21117;
    /**
     * liveUrl is the playlist address; baseUrl is its scheme-and-host prefix, to which each
     * playlist entry is appended.
     */
    private String liveUrl, baseUrl;
    private boolean isServerRunning;
    private final HttpHelper httpHelper = new HttpHelper();
    private final DataProducer dataProducer;
    /**
     * The last query string served; an identical repeat request is rejected with 500, and
     * queryTime only counts repeats for the log.
     */
    private String currentQuery;
    private int queryTime;

    public LiveHttpServer() {
        super(LiveHttpServer.port);
        dataProducer = new DataProducer(new WeakReference<>(this));
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
        int index = liveUrl.indexOf("/", 8);
        baseUrl = liveUrl.substring(0, index);
    }

    public void fetchM3u8(int ts, boolean isAsync) {
        Log.i("fetch m3u8 " + ts + " async " + isAsync);
        String url;
        // This sentinel value selects liveUrl itself. Otherwise "live.json" becomes "<ts>.json",
        // so ts 1234 fetches .../1234.json.
        if (ts == 2115947647) {
            url = liveUrl;
        } else {
            url = liveUrl.replace("live.json", ts + ".json");
        }
        Log.i(url);
        // One shared helper serves both the synchronous fetch from serve and the asynchronous
        // refills from the producer thread, with its URL and listeners reset on each call.
        httpHelper.setUrl(url);
        httpHelper.setOnFailureListener(s -> Log.i("connect failed")).setOnResponseListener(response -> {
            if (response.isSuccessful() && response.body() != null) {
                String json = response.body().string();
                Log.i(json);
                try {
                    JSONArray fileArray = new JSONObject(json).getJSONArray("file");
                    List<String> urlList = new ArrayList<>();
                    // At most 120 entries are taken per playlist, in array order.
                    for (int j = 0; j < fileArray.length() && j < 120; j++) {
                        urlList.add(baseUrl + fileArray.getString(j));
                    }
                    dataProducer.addQueue(urlList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        if (isAsync) {
            httpHelper.httpGetAsync();
        } else {
            httpHelper.httpGetSync();
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String query = session.getQueryParameterString();
        Log.i("query " + query);
        if (!query.equals(currentQuery)) {
            currentQuery = query;
            queryTime = 0;
        } else {
            queryTime++;
            Log.i("Same request from player " + queryTime);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Server Error");
        }
        // Each pair must contain "="; unknown keys are ignored and missing numbers stay 0.
        String queryParams[] = query.split("&");
        int p0 = 0, p1 = 0, p2 = 0, p3 = 0, startTime = 0;
        String s = null;
        for (String queryParam : queryParams) {
            String[] split = queryParam.split("=");
            String key = split[0];
            String value = split[1];
            switch (key) {
                case "p0":
                    p0 = Integer.parseInt(value);
                    break;
                case "p1":
                    p1 = Integer.parseInt(value);
                    break;
                case "p2":
                    p2 = Integer.parseInt(value);
                    break;
                case "startTime":
                    startTime = Integer.parseInt(value);
                    break;
                case "s":
                    s = value;
                    break;
                case "p3":
                    p3 = Integer.parseInt(value);
                    break;
            }
        }
        int mixedNumber = getMixedNumber(p0, p1, p2, p3);
        String md5 = getMD5Hash(String.valueOf(mixedNumber));
        Log.i(startTime + " " + p0 + " " + s + " " + mixedNumber + " " + md5);
        // A mixed number of 0 is refused, as are an empty s and any hash mismatch.
        if (TextUtils.isEmpty(s) || mixedNumber == 0 || md5 == null || (!md5.equals(s))) {
            Log.i("invalid parameters");
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Server Error");
        }
        // The queue is cleared and production paused before clearCache sets finished, which
        // releases any blocked read or write of the previous stream.
        dataProducer.clearQueue();
        dataProducer.pauseProducing();
        DataCache.getInstance().clearCache();
        fetchM3u8(startTime, false);
        // A size of 0 means the startTime playlist added no URLs, so no stream is started.
        int size = dataProducer.getQueueSize();
        Log.i("list url size " + size);
        if (size == 0) {
            Log.i("failed to get live json file");
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Server Error");
        }
        // Finished is cleared only after the queue holds URLs; resuming then lets the producer
        // write into the emptied buffer.
        DataCache.getInstance().setFinished(false);
        dataProducer.resumeProducing();
        InputStream inputStream = new InputStream() {
            @Override
            public int read() {
                // Blocks until one byte is buffered; a null result, after finish, is reported as
                // end of stream.
                byte[] tmp = DataCache.getInstance().get(1);
                if (tmp != null) {
                    return tmp[0] & 0xff;
                }
                return -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // Blocks until len bytes are buffered and returns exactly len, or -1 once the
                // cache is finished.
                byte[] tmp = DataCache.getInstance().get(len);
                if (tmp != null) {
                    System.arraycopy(tmp, 0, b, off, len);
                    return len;
                }
                return -1;
            }
        };
        Response response = newChunkedResponse(Response.Status.OK, "application/octet-stream", inputStream);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    public void startServer() {
        if (!isServerRunning) {
            try {
                Log.i("start live server");
                // The listener starts before the producer thread. If start throws, the producer is
                // not started and isServerRunning stays false, so a later call retries.
                start(SOCKET_READ_TIMEOUT, false);
                dataProducer.startProducing();
                isServerRunning = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopServer() {
        if (isServerRunning) {
            // The producer is stopped and joined first, so no download writes into the cache after
            // it is cleared.
            dataProducer.stopProducing();
            dataProducer.clearQueue();
            DataCache.getInstance().clearCache();
            stop();
            isServerRunning = false;
            Log.i("stop live server");
        }
    }

    /**
     * Returns 32 lowercase hex characters; the input is encoded with the platform default charset.
     * null is returned only if MD5 is unavailable.
     */
    public static String getMD5Hash(String input) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] messageDigest = md.digest(input.getBytes());

            final StringBuilder hexString = new StringBuilder();
            for (final byte aMessageDigest : messageDigest) {
                hexString.append(String.format("%02x", aMessageDigest));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Int arithmetic that wraps on overflow. Example: p0=1, p1=2, p2=3, p3=4 gives 1+2-12+18-6+4 =
     * 7, so s must equal the MD5 hex of "7".
     */
    public static int getMixedNumber(int p0, int p1, int p2, int p3) {
        return p0 * p0 + p1 - p2 * p3 + p2 * p2 * p1 - p0 * p1 * p2 + p3;
    }

}
