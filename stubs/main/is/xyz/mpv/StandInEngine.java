package is.xyz.mpv;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN (shared by the MPVLib stand-in and the libVLC shadows in stubs/java/vlc): the part of a
 * native media engine that opens a URL, probes its tracks and plays it. It opens the URL over HTTP,
 * reads the track list from the media (MPEG-TS PAT/PMT: stream types and ISO 639 / subtitling
 * descriptors; HLS: EXT-X-MEDIA, RESOLUTION, EXTINF) or, if none is found, reports one video and
 * one audio track. Then it runs a playback clock on SystemClock (Robolectric's clock under tests),
 * keeps reading the stream 10 s of media time (PES PTS) ahead of the position, as the engines'
 * caches do (paused: the reading stops there), and reports the end once the stream is exhausted and
 * its duration (PTS span, or the playlist's EXTINF sum) is played.
 */
public class StandInEngine implements Runnable {
    public interface Listener {
        void onLoaded(StandInEngine engine);

        void onEnd(StandInEngine engine, boolean error);
    }

    public static class Track {
        public final String type; // "video", "audio" or "sub"
        public final int id;      // 1-based within its type
        public final String lang;
        public final String title;

        Track(String type, int id, String lang, String title) {
            this.type = type;
            this.id = id;
            this.lang = lang;
            this.title = title;
        }
    }

    private static final int CACHE_MS = 10000;
    private static final int PROBE_LIMIT = 256 * 1024;

    public final String url;
    public final List<Track> tracks = new ArrayList<>();
    public volatile long durationMs = -1;
    public volatile int width;
    public volatile int height;
    public volatile boolean loaded;
    public volatile long bytesRead;

    private final Listener listener;
    private volatile boolean closed;
    private boolean paused;
    private double speed = 1.0;
    private long positionMs;
    private long since;

    public StandInEngine(String url, boolean paused, double speed, Listener listener) {
        this.url = url;
        this.paused = paused;
        this.speed = speed;
        this.listener = listener;
        Thread thread = new Thread(this, "stand-in engine");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized long positionMs() {
        advance();
        return positionMs;
    }

    public synchronized void seekMs(long ms) {
        advance();
        positionMs = Math.max(0, ms);
    }

    public synchronized void setPaused(boolean paused) {
        advance();
        this.paused = paused;
    }

    public synchronized void setSpeed(double speed) {
        advance();
        this.speed = speed;
    }

    public void close() {
        closed = true;
    }

    public int count(String type) {
        int n = 0;
        for (Track t : tracks) if (t.type.equals(type)) n++;
        return n;
    }

    private synchronized void advance() {
        long now = SystemClock.uptimeMillis();
        if (loaded && !paused) positionMs += (long) ((now - since) * speed);
        since = now;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            byte[] packet = new byte[188];
            int n = read(in, packet);
            boolean eof = n < 188;
            if (n >= 7 && new String(packet, 0, 7, StandardCharsets.US_ASCII).equals("#EXTM3U")) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                text.write(packet, 0, n);
                byte[] buf = new byte[8192];
                while (!eof && (n = in.read(buf)) > 0) text.write(buf, 0, n);
                parsePlaylist(text.toString("UTF-8"));
                eof = true;
            } else {
                if (n <= 0) throw new java.io.IOException("empty stream");
                // reads until the PMT has listed the tracks (at most PROBE_LIMIT bytes)
                while (!packet(packet) && !eof && bytesRead < PROBE_LIMIT && !closed) eof = read(in, packet) < 188;
            }
            if (closed) return;
            if (tracks.isEmpty()) {
                tracks.add(new Track("video", 1, null, null));
                tracks.add(new Track("audio", 1, null, null));
            }
            if (width == 0 && count("video") > 0) {
                width = 1280;
                height = 720;
            }
            synchronized (this) {
                since = SystemClock.uptimeMillis();
                loaded = true;
            }
            listener.onLoaded(this);
            while (!closed) {
                // reads ahead of the playback position by CACHE_MS of media time (timed by the PES PTS)
                if (!eof && (lastPts < 0 || (lastPts - firstPts) / 90 <= positionMs() + CACHE_MS)) {
                    eof = read(in, packet) < 188;
                    if (!eof) packet(packet);
                    continue;
                }
                if (eof && durationMs < 0) durationMs = lastPts < 0 ? 0 : (lastPts - firstPts) / 90;
                if (eof && durationMs >= 0 && positionMs() >= durationMs) {
                    listener.onEnd(this, false);
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            if (!closed) listener.onEnd(this, true);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private int read(InputStream in, byte[] packet) throws java.io.IOException {
        int got = 0, r;
        while (got < packet.length && (r = in.read(packet, got, packet.length - got)) > 0) got += r;
        bytesRead += got;
        return got;
    }

    private int pmtPid = -1;
    private long firstPts = -1;
    private long lastPts = -1;

    /** Reads one MPEG-TS packet: PAT, PMT (tracks; true once read) and the PTS of PES starts. */
    private boolean packet(byte[] data) {
        if (data[0] != 0x47 || (data[1] & 0x40) == 0) return false;
        int pid = ((data[1] & 0x1f) << 8) | (data[2] & 0xff);
        int off = 4;
        if (((data[3] >> 4) & 3) == 3) off += 1 + (data[4] & 0xff);
        if (((data[3] >> 4) & 1) == 0 || off + 14 >= 188) return false;
        if (data[off] == 0 && data[off + 1] == 0 && data[off + 2] == 1) {
            if ((data[off + 7] & 0x80) != 0) {
                int q = off + 9;
                long pts = ((long) (data[q] >> 1) & 7) << 30 | (data[q + 1] & 0xffL) << 22
                        | ((data[q + 2] & 0xffL) >> 1) << 15 | (data[q + 3] & 0xffL) << 7 | (data[q + 4] & 0xffL) >> 1;
                if (firstPts < 0 || pts < firstPts) firstPts = pts;
                if (pts > lastPts) lastPts = pts;
            }
            return false;
        }
        off += 1 + (data[off] & 0xff); // pointer field
        int end = Math.min(188, off + 3 + (((data[off + 1] & 0x0f) << 8) | (data[off + 2] & 0xff)) - 4);
        if (pid == 0 && data[off] == 0) {
            for (int i = off + 8; i + 4 <= end; i += 4) {
                if (((data[i] & 0xff) << 8 | (data[i + 1] & 0xff)) != 0) {
                    pmtPid = ((data[i + 2] & 0x1f) << 8) | (data[i + 3] & 0xff);
                    break;
                }
            }
        } else if (pid == pmtPid && data[off] == 2 && tracks.isEmpty()) {
            int i = off + 12 + (((data[off + 10] & 0x0f) << 8) | (data[off + 11] & 0xff));
            while (i + 5 <= end) {
                int type = data[i] & 0xff;
                int esEnd = i + 5 + (((data[i + 3] & 0x0f) << 8) | (data[i + 4] & 0xff));
                String lang = null;
                boolean sub = false, ac3 = false;
                for (int d = i + 5; d + 2 <= esEnd && d + 2 <= end; d += 2 + (data[d + 1] & 0xff)) {
                    int tag = data[d] & 0xff;
                    if ((tag == 0x0a || tag == 0x59 || tag == 0x56) && data[d + 1] >= 3) {
                        lang = new String(data, d + 2, 3, StandardCharsets.ISO_8859_1);
                    }
                    sub |= tag == 0x59 || tag == 0x56;
                    ac3 |= tag == 0x6a || tag == 0x7a;
                }
                String kind = null;
                if (type == 0x01 || type == 0x02 || type == 0x10 || type == 0x1b || type == 0x24) kind = "video";
                else if (type == 0x03 || type == 0x04 || type == 0x0f || type == 0x11 || type == 0x81 || ac3) kind = "audio";
                else if (sub) kind = "sub";
                if (kind != null) tracks.add(new Track(kind, count(kind) + 1, lang, null));
                i = esEnd;
            }
            return true;
        }
        return false;
    }

    /** Fills tracks, size and duration from an HLS playlist read whole (called when the head is a playlist). */
    void parsePlaylist(String text) {
        Pattern attr = Pattern.compile("([A-Z-]+)=(\"[^\"]*\"|[^,]*)");
        long total = 0;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                total += (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
            } else if (line.startsWith("#EXT-X-MEDIA:") || line.startsWith("#EXT-X-STREAM-INF:")) {
                String type = null, lang = null, name = null;
                Matcher m = attr.matcher(line.substring(line.indexOf(':') + 1));
                while (m.find()) {
                    String v = m.group(2).replace("\"", "");
                    if (m.group(1).equals("TYPE")) type = v;
                    else if (m.group(1).equals("LANGUAGE")) lang = v;
                    else if (m.group(1).equals("NAME")) name = v;
                    else if (m.group(1).equals("RESOLUTION") && width == 0) {
                        width = Integer.parseInt(v.split("x")[0]);
                        height = Integer.parseInt(v.split("x")[1]);
                    }
                }
                String kind = "AUDIO".equals(type) ? "audio" : "SUBTITLES".equals(type) ? "sub" : null;
                if (kind != null) tracks.add(new Track(kind, count(kind) + 1, lang, name));
            }
        }
        if (total > 0) durationMs = total;
    }
}
