/*
 * Runs LiveHttpServer against a local NanoHTTPD origin whose live.json lists two segments, each
 * filled with its own byte value. A signed query must get both segments back in order, while a
 * repeated query and a wrongly signed one get 500. The origin starts first, because its free port
 * goes into the live URL, which is set before startServer. The finally block stops both servers
 * even when an assertion fails.
 */
package com.zalvolio.iptvgo.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalvolio.iptvgo.httpserver.LiveHttpServer;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** LiveHttpServer, started by its caller on 21117, relays a segmented live stream (live.json -> segments). */
@RunWith(RobolectricTestRunner.class)
public class LiveHttpServerTest {
    /**
     * The size of each origin segment; the relayed body is read as exactly two of them.
     */
    static final int SEGMENT = 200 * 1024;

    static byte[] segment(int n) {
        byte[] bytes = new byte[SEGMENT];
        // Filling every byte with n lets the test tell segment 1 from segment 2 in the relayed
        // body.
        Arrays.fill(bytes, (byte) n);
        return bytes;
    }

    /** The provider's segment server: live.json lists /p/1 and /p/2. */
    static NanoHTTPD origin() throws Exception {
        // Port 0 binds a free port, which getListeningPort reads back.
        NanoHTTPD origin = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                String uri = session.getUri();
                if (uri.equals("/live/live.json"))
                    return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"file\":[\"/p/1\",\"/p/2\"]}");
                if (uri.startsWith("/p/")) {
                    // /p/1 and /p/2 parse to 1 and 2, so each path serves the segment filled with
                    // that number.
                    byte[] bytes = segment(Integer.parseInt(uri.substring(3)));
                    return newFixedLengthResponse(Response.Status.OK, "video/mp2t", new ByteArrayInputStream(bytes), bytes.length);
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            }
        };
        // The second argument makes the server's threads daemons.
        origin.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return origin;
    }

    static HttpURLConnection get(String query) throws Exception {
        // Requests go to the static LiveHttpServer.port, so they reach whichever port the started
        // server uses.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + LiveHttpServer.port + "/?" + query).openConnection();
        c.setReadTimeout(10000);
        return c;
    }

    @Test
    public void relaysTheSegmentsOfLiveJsonForASignedQueryAndRefusesOthers() throws Exception {
        NanoHTTPD origin = origin();
        LiveHttpServer server = new LiveHttpServer();
        server.setLiveUrl("http://127.0.0.1:" + origin.getListeningPort() + "/live/live.json");
        server.startServer();
        try {
            // s = md5 of the mixed number of p0..p3: (1,2,3,4) gives 7
            String query = "p0=1&p1=2&p2=3&p3=4&startTime=2115947647&s=" + LiveHttpServer.getMD5Hash("7");
            HttpURLConnection ok = get(query);
            assertEquals(200, ok.getResponseCode());
            byte[] body = new byte[2 * SEGMENT];
            // readFully blocks until both segments have arrived and throws if the stream ends
            // short.
            new DataInputStream(ok.getInputStream()).readFully(body);
            assertArrayEquals(segment(1), Arrays.copyOfRange(body, 0, SEGMENT));
            assertArrayEquals(segment(2), Arrays.copyOfRange(body, SEGMENT, 2 * SEGMENT));
            ok.disconnect();

            // the same query again, and a query with a wrong signature, are refused
            assertEquals(500, get(query).getResponseCode());
            // Only p3 changes, so the mixed number no longer matches the hash of 7 carried in s.
            assertEquals(500, get("p0=1&p1=2&p2=3&p3=5&startTime=2115947647&s=" + LiveHttpServer.getMD5Hash("7")).getResponseCode());
        } finally {
            server.stopServer();
            origin.stop();
        }
    }
}
