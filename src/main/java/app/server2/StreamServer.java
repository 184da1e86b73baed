/*
 * Serves playlist bodies over HTTP with NanoHTTPD on the loopback address, port 21118. Each
 * request must carry integers p0..p3 and a signature s equal to the hex HMAC-SHA256 of the value
 * computeSign derives from them, keyed with KEY; otherwise it answers 500. A valid request fetches
 * the upstream URL built from AppConfig and the request path through VideoClient, and the body is
 * cached for repeat requests to the same path. startServer and stopServer use the running flag so
 * that a repeat call does nothing.
 */
package app.server2;

import android.text.TextUtils;

import app.storage.AppConfig;
import app.text.TextHelper;

import dnet.VideoClient;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StreamServer extends NanoHTTPD {
    public boolean running;
    /**
     * Last upstream body, emptied when upstream returns an error marker.
     */
    public String cachedUrl;
    /**
     * Path whose body is held in cachedUrl.
     */
    public String lastRequestPath;
    // drawn at each start of the app, so only its own play URLs carry a valid signature
    private static final byte[] KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    public StreamServer() {
        super(InetAddress.getLoopbackAddress().getHostAddress(), 21118);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String signature = null;
        Response.Status status = Response.Status.INTERNAL_ERROR;
        Response.Status status2 = Response.Status.OK;
        HTTPSession session2 = (HTTPSession) session;
        String path = session2.getUri();

        // Absent parameters stay 0; if all four are absent, computeSign returns 0, which is
        // refused below.
        int key0 = 0;
        int key1 = 0;
        int key2 = 0;
        int key3 = 0;

        String params = session2.getQueryParameterString();
        if (params == null) {
            return newFixedLengthResponse(status, "text/plain", "Internal Server Error");
        }

        try {
            // Pairs without a value are skipped, unknown keys are ignored, and a repeated key
            // keeps its last value.
            for (String param : params.split("&")) {
                String[] parts = param.split("=");
                if (parts.length < 2) {
                    continue;
                }
                String key = parts[0];
                String value = parts[1];

                switch (key) {
                    case "s":
                        signature = value;
                        break;
                    case "p0":
                        key0 = Integer.parseInt(value);
                        break;
                    case "p1":
                        key1 = Integer.parseInt(value);
                        break;
                    case "p2":
                        key2 = Integer.parseInt(value);
                        break;
                    case "p3":
                        key3 = Integer.parseInt(value);
                        break;
                }
            }
        } catch (NumberFormatException e) {
            // A single non-integer p value fails the whole request.
            return newFixedLengthResponse(status, "text/plain", "Internal Server Error");
        }
        // the request must carry the HMAC of the value derived from p0..p3
        int r = computeSign(key0, key1, key2, key3);
        String token = sign(String.valueOf(r));
        // A missing s, an r of 0 or an HMAC setup failure is refused just like a mismatch.
        if (TextUtils.isEmpty(signature) || (r == 0) || (token == null) || !token.equals(signature)) {
            return newFixedLengthResponse(status, "text/plain", "Internal Server Error");
        }

        // A repeat request for the same path is answered from the cache without contacting
        // upstream.
        if (path.equals(lastRequestPath) && !TextUtils.isEmpty(cachedUrl)) {
            return newFixedLengthResponse(status2, "application/vnd.apple.mpegurl", cachedUrl);
        }

        // Set before fetching, so after an upstream error the path stays set, but the emptied
        // cachedUrl forces a refetch next time.
        lastRequestPath = path;

        String url = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                new Object[] { TextHelper.appendBoth(new StringBuilder(), AppConfig.baseUrl, path), AppConfig.userName, AppConfig.password, AppConfig.androidId, "cn", 506});
        cachedUrl = VideoClient.getStaticData(url);

        // A body starting with - or + counts as an upstream error: the cache is cleared and a 500
        // with an empty body is returned.
        if (cachedUrl.startsWith("-") || cachedUrl.startsWith("+")) {
            cachedUrl = "";
            return newFixedLengthResponse(status, "application/vnd.apple.mpegurl", "");
        }

        return newFixedLengthResponse(status2, "application/vnd.apple.mpegurl", cachedUrl);
    }

    /**
     * Returns 64 lowercase hex characters, two per byte of the 32-byte digest, or null if the Mac
     * cannot be set up.
     */
    public static String sign(String plainText) {
        Mac m;
        try {
            m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(KEY, "HmacSHA256"));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }

        byte[] digest = m.doFinal(plainText.getBytes());
        StringBuilder hex = new StringBuilder();

        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }

        return hex.toString();
    }

    /**
     * Plain int arithmetic that wraps on overflow. For (1,2,3,4), term1 = 1 + 2 - 12 = -9 and
     * term2 = 6, so the result is -9 + 18 - 6 + 4 = 7.
     */
    public static int computeSign(int a, int b, int c, int d) {
        int term1 = (a * a) + b - c * d;
        int term2 = a * b * c;

        return term1 + c * c * b - term2 + d;
    }

    public void startServer() {
        if (!running) {
            try {
                // 5000 ms socket read timeout with non-daemon threads; on IOException running
                // stays false, so a later call can retry.
                start(5000, false);
                running = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopServer() {
        if (running) {
            stop();
            running = false;
        }
    }
}
