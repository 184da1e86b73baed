/*
 * Checks rules the karaoke screens depend on. Logged in as the limited account, the player shows
 * client state 8001, gives the hint and never gets a stream. The phone remote's HTTP server
 * answers 500 to requests it cannot satisfy, 404 to unknown paths, queues nothing on those errors
 * and still answers 200 to a later control query.
 */
package com.torranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalvolio.iptvgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.server.PlaylistServer;
import app.songdata.SongState;
import device.Device;

/** The rules the karaoke jobs rest on: the client state check and the remote's answers to bad requests. */
@RunWith(RobolectricTestRunner.class)
public class MtvRulesTest {
    @After
    public void close() {
        Ktv.closeAll();
    }

    @Test
    public void playerRefusesWithoutTheClientState() {
        // The limited account goes the usual way to a two-song queue; only the player refuses.
        MtvPlaylistActivity playlist = Ktv.queueTwo(Ktv.home("limited", "0000"));
        playlist.findViewById(R.id.vg_sing).performClick();
        MtvPlayActivity player = Ktv.next(playlist);
        // The state check runs during these 500 ms.
        Device.idle(500);
        assertEquals("State 8001", ((TextView) player.findViewById(R.id.tv_dual_state)).getText().toString());
        // The hint gets 0x8001 as an int, so how it appears is up to the resource's format.
        assertEquals(String.format(player.getString(R.string.hint_client_state_error), 0x8001), Ktv.toast());
        assertFalse(player.player.isPlaying());
        // A null url means the player was never given a stream.
        assertEquals(null, ((app.player.ExoVideoPlayer) player.player).url);
    }

    /**
     * Setting doOutput turns the request into a POST. The body stream is closed before
     * getResponseCode, which returns 4xx and 5xx codes without throwing.
     */
    private static int post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + PlaylistServer.baseDir + ":21119" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    @Test
    public void remoteAnswersErrorsAndStaysUsable() throws Exception {
        Ktv.home();
        // the catalogue has no such song or singer list (-404): a server error, nothing queued
        assertEquals(500, post("/playlist", "{\"type\":\"singlesong\",\"cmd\":\"add\",\"talentid\":\"\",\"songid\":\"9\",\"playlistid\":\"\",\"playxml\":\"/ktv/song/none.xml\"}"));
        assertEquals(500, post("/fetch-singer-song", "{\"talentid\":\"k9\",\"playxml\":\"/ktv/singer/none.xml\"}"));
        // A playlist request with no cmd also gets 500.
        assertEquals(500, post("/playlist", "{\"type\":\"playlist\"}"));
        assertEquals(404, post("/unknown", "{}"));
        // A plain GET (no output) on a path with a .. segment also gets 404.
        assertEquals(404, ((HttpURLConnection) new URL("http://" + PlaylistServer.baseDir + ":21119/../x").openConnection()).getResponseCode());
        // None of the failed requests queued a song.
        assertEquals(0, SongState.dbHelper.getPlaylistCount());
        // The server still answers after the errors.
        assertTrue(post("/control", "{\"cmd\":\"query\"}") == 200);
    }
}
