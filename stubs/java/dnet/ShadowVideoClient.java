package dnet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.IOException;

import standin.Streams;
import standin.WebServer;

/**
 * Stand-in for the native members of dnet.VideoClient (libdual.so): name resolution of the provider's hosts and
 * the second playback entry. Installed as a Robolectric shadow; shares ShadowDualClient's state and serving.
 */
// the shadow sits in the instrumented package dnet but must stay as written
@DoNotInstrument
@Implements(VideoClient.class)
public class ShadowVideoClient {

    /** Every provider host (epg.example, guide.example, ...) is the stand-in's loopback web server. */
    @Implementation
    protected static String getPositiveIp(String h, int IPV) {
        WebServer.start();
        return "127.0.0.1";
    }

    /** As DualClient.playbackStart: channel USERID (or CODE when null) from DEVICENO (MAX_VALUE = live). */
    @Implementation
    protected static int playbackStart(String userId, int code, int DeviceNO, ITellMessage tellMessage, int IPV) {
        String key = userId != null ? userId : String.valueOf(code);
        Streams.stop(ShadowDualClient.playback);
        ShadowDualClient.playback = null;
        if (!ShadowDualClient.authorised()) {
            return Streams.NOT_AUTHORISED;
        }
        try {
            ShadowDualClient.playback = Streams.start(key, DeviceNO == Integer.MAX_VALUE ? 0 : Streams.fractionAt(key, DeviceNO));
        } catch (IOException e) {
            return -5;
        }
        return Streams.started(ShadowDualClient.playback, tellMessage);
    }

    @Implementation
    protected static int playbackStop() {
        ShadowDualClient.playbackStop();
        return 0;
    }
}
