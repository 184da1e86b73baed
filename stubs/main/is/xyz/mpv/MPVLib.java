/*
 * No libmpv runs here: create, init and the surface calls do nothing, and observed properties are
 * pushed only once, as strings, when a file loads, where libmpv sends each change in the observed
 * format.
 */
package is.xyz.mpv;

import android.content.Context;
import android.view.Surface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for mpv-android's is.xyz.mpv.MPVLib (the JNI face of libmpv, served by no registry), with
 * only the members MpvPlayer and PlayActivity call. "loadfile" plays the URL through StandInEngine
 * and reports what libmpv reports: START_FILE (6), FILE_LOADED (8), the observed properties, then
 * PLAYBACK_RESTART (21) (again after every seek); END_FILE (7) at the end of the stream or when it
 * cannot be opened. Properties: pause, speed, audio-delay, aid, sid, time-pos, percent-pos,
 * duration, video-params/w|h and track-list/count|N/type|id|lang|title|selected.
 */
public class MPVLib {
    public static final int MPV_EVENT_START_FILE = 6;
    public static final int MPV_EVENT_END_FILE = 7;
    public static final int MPV_EVENT_FILE_LOADED = 8;
    public static final int MPV_EVENT_PLAYBACK_RESTART = 21;

    private static final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> observed = new HashMap<>();
    private static final Map<String, String> options = new HashMap<>();
    private static volatile StandInEngine engine;
    private static boolean pause;
    private static double speed = 1.0;
    private static double audioDelay;
    private static int aid = 1;
    private static int sid;

    public static void create(Context context) {
    }

    public static void init() {
    }

    public static void attachSurface(Surface surface) {
    }

    public static void detachSurface() {
    }

    public static int setOptionString(String name, String value) {
        // Every option is stored and 0 returned, even a name libmpv would reject with an error
        // code.
        options.put(name, value);
        return 0;
    }

    public static void addObserver(EventObserver observer) {
        observers.add(observer);
    }

    public static void removeAllObserver() {
        observers.clear();
    }

    public static void observeProperty(String property, int format) {
        observed.put(property, format);
    }

    public static synchronized void command(String[] cmd) {
        StandInEngine current = engine;
        switch (cmd[0]) {
            case "loadfile":
                // The replaced file gets no END_FILE here, unlike mpv, which ends the previous
                // file with one.
                if (current != null) current.close();
                aid = 1;
                sid = 0;
                engine = new StandInEngine(cmd[1], pause, speed, new StandInEngine.Listener() {
                    @Override
                    public void onLoaded(StandInEngine e) {
                        if (e != engine) return;
                        for (Map.Entry<String, Integer> p : observed.entrySet()) {
                            String v = getPropertyString(p.getKey());
                            for (EventObserver o : observers) {
                                if (v == null) o.eventProperty(p.getKey());
                                else o.eventProperty(p.getKey(), v);
                            }
                        }
                        fire(MPV_EVENT_FILE_LOADED);
                        fire(MPV_EVENT_PLAYBACK_RESTART);
                    }

                    @Override
                    public void onEnd(StandInEngine e, boolean error) {
                        if (e != engine) return;
                        engine = null;
                        fire(MPV_EVENT_END_FILE);
                    }
                });
                fire(MPV_EVENT_START_FILE);
                break;
            case "stop":
                // Stopping fires no END_FILE here, though mpv sends one.
                if (current != null) current.close();
                engine = null;
                break;
            case "seek":
                if (current != null && current.loaded) {
                    // The target is taken as an absolute position in seconds and any flags are
                    // ignored, whereas mpv's seek is relative by default.
                    current.seekMs((long) (Double.parseDouble(cmd[1]) * 1000));
                    fire(MPV_EVENT_PLAYBACK_RESTART);
                }
                break;
        }
    }

    private static void fire(int event) {
        for (EventObserver o : observers) o.event(event);
    }

    public static void setPropertyInt(String property, int value) {
        // Only aid and sid are kept, and choosing one changes what "selected" reports, not what
        // the engine plays.
        if (property.equals("aid")) aid = value;
        else if (property.equals("sid")) sid = value;
    }

    public static void setPropertyDouble(String property, double value) {
        if (property.equals("speed")) {
            speed = value;
            StandInEngine e = engine;
            if (e != null) e.setSpeed(value);
        } else if (property.equals("audio-delay")) {
            audioDelay = value;
        }
    }

    public static void setPropertyBoolean(String property, boolean value) {
        if (property.equals("pause")) {
            pause = value;
            StandInEngine e = engine;
            if (e != null) e.setPaused(value);
        }
    }

    private static Boolean getPropertyBoolean(String property) {
        return property.equals("pause") ? pause : null;
    }

    public static Double getPropertyDouble(String property) {
        StandInEngine e = engine;
        switch (property) {
            case "speed":
                return speed;
            case "audio-delay":
                return audioDelay;
            case "time-pos":
                return e == null || !e.loaded ? null : e.positionMs() / 1000.0;
            case "duration":
                return e == null || !e.loaded || e.durationMs < 0 ? null : e.durationMs / 1000.0;
            case "percent-pos":
                Double pos = getPropertyDouble("time-pos"), duration = getPropertyDouble("duration");
                return pos == null || duration == null ? null : Math.min(100.0, pos * 100 / duration);
        }
        return null;
    }

    public static Integer getPropertyInt(String property) {
        StandInEngine e = engine;
        if (property.equals("aid")) return aid;
        if (property.equals("sid")) return sid;
        if (e == null || !e.loaded) return null;
        if (property.equals("video-params/w")) return e.count("video") > 0 ? e.width : null;
        if (property.equals("video-params/h")) return e.count("video") > 0 ? e.height : null;
        if (property.equals("track-list/count")) return e.tracks.size();
        StandInEngine.Track t = track(e, property);
        if (t != null && property.endsWith("/id")) return t.id;
        Double d = getPropertyDouble(property);
        return d == null ? null : d.intValue();
    }

    public static String getPropertyString(String property) {
        StandInEngine e = engine;
        switch (property) {
            case "file-format":
                return e == null ? null : e.url.contains(".m3u8") ? "hls" : "mpegts";
            case "hwdec-current":
                return e == null ? null : options.get("hwdec");
            case "sub-files":
                return options.get("sub-files");
        }
        StandInEngine.Track t = e == null || !e.loaded ? null : track(e, property);
        if (t == null) {
            Object v = property.equals("pause") ? getPropertyBoolean(property) : getPropertyInt(property);
            return v == null ? null : String.valueOf(v);
        }
        if (property.endsWith("/type")) return t.type;
        if (property.endsWith("/lang")) return t.lang;
        if (property.endsWith("/title")) return t.title;
        if (property.endsWith("/selected")) {
            int chosen = t.type.equals("audio") ? aid : t.type.equals("sub") ? sid : 1;
            return t.id == chosen ? "yes" : "no";
        }
        return property.endsWith("/id") ? String.valueOf(t.id) : null;
    }

    private static StandInEngine.Track track(StandInEngine e, String property) {
        String[] parts = property.split("/");
        if (parts.length != 3 || !parts[0].equals("track-list")) return null;
        int i = Integer.parseInt(parts[1]);
        return i < e.tracks.size() ? e.tracks.get(i) : null;
    }
}
