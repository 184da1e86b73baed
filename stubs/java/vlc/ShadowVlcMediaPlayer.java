/*
 * Runs no native player: play() streams the media URI through StandInEngine, whose callbacks reach
 * the listener on the main looper only while that engine is still current.
 */
package vlc;

import android.os.Handler;
import android.os.Looper;

import is.xyz.mpv.StandInEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN (Robolectric shadow) for org.videolan.libvlc.MediaPlayer of libvlc-all, whose engine is
 * native: plays the media's URL through StandInEngine and sends the events libVLC sends, on the main
 * looper: Opening, Buffering 100%, Playing, Vout (1 output when there is video), LengthChanged,
 * Paused, Stopped, EndReached, EncounteredError. Tracks are TrackDescriptions as libVLC lists them:
 * entry 0 "Disable" (id -1), then "Track N - [Language]".
 */
@Implements(value = MediaPlayer.class, isInAndroidSdk = false)
public class ShadowVlcMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final VoutStandIn vout = new VoutStandIn();
    private MediaPlayer.EventListener listener;
    private String uri;
    private StandInEngine engine;
    private float rate = 1f;
    private String aspectRatio;
    private long audioDelay;
    private int audioTrack = -1;
    private int spuTrack = -1;

    @Implementation
    protected void __constructor__(ILibVLC libVLC) {
    }

    @Implementation
    protected IVLCVout getVLCVout() {
        return vout;
    }

    @Implementation
    protected void setEventListener(MediaPlayer.EventListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void setMedia(IMedia media) {
        close();
        uri = media == null ? null : media.getUri().toString();
    }

    @Implementation
    protected void play() {
        if (engine != null) {
            engine.setPaused(false);
            post(MediaPlayer.Event.Playing, 0);
            return;
        }
        if (uri == null) return;
        post(MediaPlayer.Event.Opening, 0);
        engine = new StandInEngine(uri, false, rate, new StandInEngine.Listener() {
            @Override
            public void onLoaded(StandInEngine e) {
                main.post(() -> {
                    if (e != engine) return;
                    List<String> langs = langs("audio");
                    audioTrack = langs.isEmpty() ? -1 : 1;
                    spuTrack = -1;
                    // Buffering is reported once, straight at 100%, where libVLC sends a series of
                    // rising percentages.
                    deliver(event(MediaPlayer.Event.Buffering, 100f));
                    deliver(event(MediaPlayer.Event.Playing, 0));
                    if (e.count("video") > 0) deliver(event(MediaPlayer.Event.Vout, 1));
                    if (e.durationMs > 0) deliver(event(MediaPlayer.Event.LengthChanged, e.durationMs));
                });
            }

            @Override
            public void onEnd(StandInEngine e, boolean error) {
                main.post(() -> {
                    if (e != engine) return;
                    engine = null;
                    deliver(event(error ? MediaPlayer.Event.EncounteredError : MediaPlayer.Event.EndReached, 0));
                });
            }
        });
    }

    @Implementation
    protected void pause() {
        if (engine == null) return;
        engine.setPaused(true);
        post(MediaPlayer.Event.Paused, 0);
    }

    @Implementation
    protected void stop() {
        if (close()) post(MediaPlayer.Event.Stopped, 0);
    }

    @Implementation
    protected void onReleaseNative() {
        close();
        listener = null;
    }

    @Implementation
    protected long getTime() {
        return engine == null || !engine.loaded ? -1 : engine.positionMs();
    }

    @Implementation
    protected long getLength() {
        return engine == null || engine.durationMs < 0 ? 0 : engine.durationMs;
    }

    @Implementation
    protected boolean isSeekable() {
        return engine != null && engine.loaded;
    }

    @Implementation
    protected long setTime(long time) {
        if (engine != null) engine.seekMs(time);
        return time;
    }

    @Implementation
    protected void setRate(float rate) {
        this.rate = rate;
        if (engine != null) engine.setSpeed(rate);
    }

    @Implementation
    protected boolean setAudioDelay(long delay) {
        // The delay is only stored; unlike libVLC, the audio output is not shifted.
        audioDelay = delay;
        return true;
    }

    @Implementation
    protected String getAspectRatio() {
        return aspectRatio;
    }

    @Implementation
    protected void setAspectRatio(String aspect) {
        // Stored and handed back as given; unlike libVLC, the picture is not reshaped.
        aspectRatio = aspect;
    }

    @Implementation
    protected MediaPlayer.TrackDescription[] getAudioTracks() {
        return tracks("audio", 1);
    }

    @Implementation
    protected MediaPlayer.TrackDescription[] getSpuTracks() {
        return tracks("sub", 100);
    }

    @Implementation
    protected int getAudioTrack() {
        return audioTrack;
    }

    @Implementation
    protected boolean setAudioTrack(int index) {
        // Any index is taken and true returned without changing what the engine plays, where
        // libVLC returns false for an id it does not have.
        audioTrack = index;
        return true;
    }

    @Implementation
    protected int getSpuTrack() {
        return spuTrack;
    }

    @Implementation
    protected boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }

    private boolean close() {
        StandInEngine e = engine;
        engine = null;
        if (e != null) e.close();
        return e != null;
    }

    private List<String> langs(String type) {
        List<String> names = new ArrayList<>();
        StandInEngine e = engine;
        if (e == null || !e.loaded) return names;
        for (StandInEngine.Track t : e.tracks) {
            if (!t.type.equals(type)) continue;
            String lang = t.lang == null ? null : new Locale(t.lang).getDisplayLanguage(Locale.ENGLISH);
            String name = "Track " + (names.size() + 1);
            names.add(lang == null || lang.isEmpty() ? name : name + " - [" + lang + "]");
        }
        return names;
    }

    private MediaPlayer.TrackDescription[] tracks(String type, int firstId) {
        List<String> names = langs(type);
        if (names.isEmpty()) return null;
        MediaPlayer.TrackDescription[] result = new MediaPlayer.TrackDescription[names.size() + 1];
        result[0] = description(-1, "Disable");
        // Ids are fixed, counting up from firstId (1 for audio, 100 for subtitles), where libVLC
        // uses the stream's elementary-stream ids.
        for (int i = 0; i < names.size(); i++) result[i + 1] = description(firstId + i, names.get(i));
        return result;
    }

    private static MediaPlayer.TrackDescription description(int id, String name) {
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackDescription.class,
                ClassParameter.from(int.class, id), ClassParameter.from(String.class, name));
    }

    private static MediaPlayer.Event event(int type, long arg) {
        return ReflectionHelpers.callConstructor(MediaPlayer.Event.class,
                ClassParameter.from(int.class, type), ClassParameter.from(long.class, arg));
    }

    private static MediaPlayer.Event event(int type, float arg) {
        return ReflectionHelpers.callConstructor(MediaPlayer.Event.class,
                ClassParameter.from(int.class, type), ClassParameter.from(float.class, arg));
    }

    private void post(int type, long arg) {
        MediaPlayer.Event event = event(type, arg);
        main.post(() -> deliver(event));
    }

    private void deliver(MediaPlayer.Event event) {
        if (listener != null) listener.onEvent(event);
    }
}
