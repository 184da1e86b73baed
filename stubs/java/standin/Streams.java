package standin;

import java.io.IOException;

import dnet.ITellMessage;

/**
 * Stand-in for libdual's loopback stream ports: playbackStart/vodStart look the channel or film up in
 * catalogue/streams.txt (key|media file|seconds), serve that media from the requested position on a free
 * 127.0.0.1 port (GET /), return the port and, once the port listens, call listener.tellMessage(2).
 * One playback and one VOD serving at a time, as in the library; pause/resume/stop act on it.
 */
public final class Streams {
    /** Returned for a channel or film the catalogue does not have ("no programme"). */
    public static final int NO_PROGRAMME = -100;
    /** Returned before a login or after the account's stop time (callers show the master/option error). */
    public static final int NOT_AUTHORISED = -1001;

    private Streams() {
    }

    /** The media file for a channel id, 4K Url, film id or stream path, or null. */
    static String media(String key) {
        if (key == null) {
            return null;
        }
        for (String[] row : Catalogue.table("streams.txt")) {
            if (row[0].equals(key) || row[0].equals(Catalogue.path(key))) {
                return row[1];
            }
        }
        return null;
    }

    /** The position of epoch second START in the channel's media, which repeats every "seconds" of streams.txt. */
    public static double fractionAt(String key, long start) {
        for (String[] row : Catalogue.table("streams.txt")) {
            if (row[0].equals(key) || row[0].equals(Catalogue.path(key))) {
                int seconds = Integer.parseInt(row[2]);
                return (start % seconds) / (double) seconds;
            }
        }
        return 0;
    }

    /** Serves the media of KEY from FRACTION (0..1) of its length; returns the port or an error value. */
    public static Http start(String key, double fraction) throws IOException {
        String file = media(key);
        byte[] all = file == null ? null : Catalogue.bytes("media/" + file);
        if (all == null) {
            return null;
        }
        // MPEG-TS packets are 188 bytes: start on a packet boundary
        int from = (int) (Math.max(0, Math.min(fraction, 1)) * (all.length / 188)) * 188;
        byte[] body = java.util.Arrays.copyOfRange(all, Math.min(from, all.length), all.length);
        return new Http(0, path -> path.equals("/") || path.startsWith("/?") ? body : null);
    }

    public static int started(Http h, ITellMessage listener) {
        if (h == null) {
            return NO_PROGRAMME;
        }
        if (listener != null) {
            // As the library does, the message comes from its own thread once the caller has the port.
            Thread tell = new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                listener.tellMessage(2);
            });
            tell.setDaemon(true);
            tell.start();
        }
        return h.port();
    }

    public static void stop(Http h) {
        if (h != null) {
            h.stop();
        }
    }
}
