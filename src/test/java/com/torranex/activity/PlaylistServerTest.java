/*
 * Drives the phone remote over real HTTP against the server the karaoke home starts on port 21119.
 * It covers the page, a cached singer picture, search, a singer's songs, queueing and reordering
 * songs that the open player picks up, and play controls. Control effects are read back both from
 * the player's fields and from the control query. Requests go through http, which sends a GET or a
 * JSON POST, and queue, which fills the playlist route's six fields.
 */
package com.torranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.server.PlaylistServer;
import app.songdata.SongState;

/** The phone remote (PlaylistServer started by the karaoke home) serves its page and routes. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistServerTest {
    /**
     * JUnit runs this after every test, including one that failed.
     */
    @After
    public void close() {
        Ktv.closeAll();
    }

    /** A request from the phone: GET when body is null, else a JSON POST. */
    private static String http(String path, String body) throws Exception {
        // PlaylistServer.baseDir is used as the host part of the URL.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + PlaylistServer.baseDir + ":21119" + path).openConnection();
        // setDoOutput(true) turns the request into a POST; with no body it stays a GET.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above getInputStream throws, so the body is read from the error
        // stream and callers get the server's reply text instead of an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /**
     * All six keys are always sent; empty strings fill the fields an action does not use.
     */
    private static String queue(String type, String cmd, String talent, String song, String id, String xml) throws Exception {
        return http("/playlist", new JSONObject().put("type", type).put("cmd", cmd).put("talentid", talent)
                .put("songid", song).put("playlistid", id).put("playxml", xml).toString());
    }

    @Test
    public void pageSearchQueueAndControl() throws Exception {
        MtvHomeActivity home = Ktv.home();
        // The page must refer to the /playlist route it posts to.
        assertTrue(http("/", null).contains("/playlist"));
        // a singer's picture is fetched once from the server into the cache directory
        assertTrue(http("/pic/ktv/pic/k1.png", null).startsWith("\uFFFDPNG"));
        // The path under the files directory is the request path with its /pic/ prefix dropped, so
        // this shows the first fetch saved the picture.
        assertTrue(new java.io.File(home.getFilesDir(), "ktv/pic/k1.png").exists());

        // A search for TMM must list film 80003 first, the same song id queued below.
        JSONObject found = new JSONObject(http("/search", "{\"keywords\":\"TMM\"}"));
        assertEquals("80003", found.getJSONArray("filmlist").getJSONObject(0).getString("filmid"));
        // k3's two songs are the two queued as singersong below.
        JSONObject songs = new JSONObject(http("/fetch-singer-song", "{\"talentid\":\"k3\",\"playxml\":\"/ktv/singer/k3/songs.xml\"}"));
        assertEquals(2, songs.getJSONArray("songlist").length());

        // a queued song reaches the open home screen, which starts the player
        assertTrue(queue("singlesong", "add", "", "80003", "", "/ktv/song/s3.xml").contains("added"));
        // Ktv.next returns the player that the home screen started on receiving the first song.
        MtvPlayActivity player = Ktv.next(home);
        assertTrue(queue("singersong", "add", "k3", "80004", "", "").contains("added"));
        assertTrue(queue("singersong", "add", "k3", "80005", "", "").contains("added"));
        // After three adds the count is expected to be 2, matching the two singersong entries.
        assertEquals(2, SongState.dbHelper.getPlaylistCount());
        JSONArray list = new JSONObject(queue("playlist", "query", "", "", "", "")).getJSONArray("playlist");
        assertEquals(2, list.length());
        // Moves the second entry to the front by its id, taken from the query reply.
        queue("playlist", "top", "", "", list.getJSONObject(1).getString("id"), "");
        // The result of this wait is not asserted; the next line reports the failure if the list
        // never reorders.
        Ktv.until(() -> player.playlist.size() == 2 && "稻香".equals(player.playlist.get(0).get("songname")), 3000);
        assertEquals("稻香", player.playlist.get(0).get("songname"));
        queue("singersong", "del", "k3", "80005", "", "");
        assertTrue(Ktv.until(() -> player.playlist.size() == 1, 3000));

        assertTrue(Ktv.until(() -> player.player.isPlaying(), 5000));
        http("/control", "{\"cmd\":\"pause\"}");
        assertTrue(Ktv.until(() -> !player.player.isPlaying(), 3000));
        http("/control", "{\"cmd\":\"playmode_random\"}");
        assertTrue(Ktv.until(() -> player.playMode == 3, 3000));
        // Polls until the query reports the random mode; a failed request or parse counts as not
        // yet, and the assertions below check the final reply.
        Ktv.until(() -> {
            try {
                return "playmode_random".equals(new JSONObject(http("/control", "{\"cmd\":\"query\"}")).getString("playmode"));
            } catch (Exception e) {
                return false;
            }
        }, 3000);
        JSONObject state = new JSONObject(http("/control", "{\"cmd\":\"query\"}"));
        assertEquals("甜蜜蜜", state.getString("currentsong"));
        // isplaying comes back as the string "false", so it is read with getString.
        assertEquals("false", state.getString("isplaying"));
        assertEquals("playmode_random", state.getString("playmode"));
        // Fullscreen starts off, so the command must switch it to true.
        assertFalse(player.isFullscreen);
        http("/control", "{\"cmd\":\"fullscreen\"}");
        assertTrue(Ktv.until(() -> player.isFullscreen, 3000));
    }
}
