/*
 * Drives the mpv library as a PlayerController behind an Android SurfaceView. The constructor
 * configures and initializes mpv once per process through the static initialized flag. On every
 * construction it then selects direct MediaCodec output and registers an event observer. The
 * surface callback and the event listener post messages to the caller's Handler. Playback calls
 * map to mpv commands and properties, with track indexes shifted between zero-based here and mpv's
 * one-based ids; setSource must come before start, since start loads whatever URL was last stored.
 */
package app.player;

import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalvolio.iptvgo.App;

import is.xyz.mpv.EventObserver;
import is.xyz.mpv.MPVLib;

import java.util.ArrayList;
import java.util.List;

public class MpvPlayer implements PlayerController {
    /**
     * Shared with the inner surface callback and event listener, which post their messages to it.
     */
    public final Handler handler;
    /**
     * Tracked locally by pause, resume and stop rather than read from mpv; start does not change
     * it.
     */
    public boolean playing;
    /**
     * Static, so mpv is created and initialized once per process even when several players are
     * constructed.
     */
    public static boolean initialized;
    public String sourceUrl;

    public MpvPlayer(SurfaceView surfaceView, Handler handler, String fontsDir) {
        this.handler = handler;
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        // Options set before MPVLib.init configure the core; the subtitle font options after init
        // are applied on the first construction only.
        if (!initialized) {
            MPVLib.create(App.instance.getApplicationContext());
            MPVLib.setOptionString("gpu-context", "android");
            MPVLib.setOptionString("vd-lavc-fast","yes");          // 快速解码
            MPVLib.setOptionString("vd-lavc-skiploopfilter","nonkey"); // 跳过非关键帧的环路滤波
            MPVLib.setOptionString("demuxer-max-bytes","16777216"); // 预读取 16MB
            MPVLib.setOptionString("demuxer-max-back-bytes","16777216"); // 后向缓存 16MB
            MPVLib.setOptionString("cache-secs", "10");            // 10 秒缓冲
            MPVLib.setOptionString("msg-level", "all=no");

            MPVLib.init();
            initialized = true;

            MPVLib.setOptionString("sub-fonts-dir", fontsDir);
            MPVLib.setOptionString("sub-font", "Droid Sans Fallback");
        }
        // Set on every construction, returning output to direct MediaCodec rendering even if an
        // earlier player switched to gpu for subtitles.
        MPVLib.setOptionString("vo", "mediacodec_embed");
        MPVLib.setOptionString("hwdec", "mediacodec");
        // Each construction adds another observer; release removes all of them at once.
        MPVLib.addObserver(new MpvEventListener());
        MPVLib.observeProperty("file-format", 1);
        MPVLib.observeProperty("hwdec-current", 1);
        MPVLib.observeProperty("sub-files", 1);
    }


    @Override
    public void setAudioDelay(int ms) {
        // Milliseconds to mpv's seconds, e.g. 250 becomes 0.25.
        MPVLib.setPropertyDouble("audio-delay", ms / 1000.0);
    }

    @Override
    public void setAudioTrack(int index) {
        // Zero-based index to mpv's one-based track id, the inverse of the id - 1 in getTracks.
        MPVLib.setPropertyInt("aid", index + 1);
    }

    @Override
    public void setSubtitleTrack(int index) {
        // An index of -1 becomes sid 0 and restores direct MediaCodec output; any index of 0 or
        // more selects that subtitle and switches to gpu output with mediacodec-copy decoding.
        index = index + 1;
        if (index > 0) {
            MPVLib.setOptionString("vo", "gpu");
            MPVLib.setOptionString("hwdec", "mediacodec-copy");
        } else {
            MPVLib.setOptionString("vo", "mediacodec_embed");
            MPVLib.setOptionString("hwdec", "mediacodec");
        }
        MPVLib.setPropertyInt("sid", index);
    }

    @Override
    public void seekTo(int position) {
        // Integer division drops the sub-second part, so 90500 ms seeks to 90 seconds absolute.
        MPVLib.command(new String[] { "seek", String.valueOf(position / 1000), "absolute" });
    }

    @Override
    public void setSource(String url) {
        // Only stored here; nothing is loaded until start.
        this.sourceUrl = url;
    }

    @Override
    public void setSpeed(float speed) {
        MPVLib.setPropertyDouble("speed", speed);
    }

    @Override
    public void pause() {
        MPVLib.setPropertyBoolean("pause", true);
        playing = false;
    }

    @Override
    public void resume() {
        MPVLib.setPropertyBoolean("pause", false);
        playing = true;
    }

    @Override
    public void start() {
        // Loads the stored URL; the playing flag is left as it was.
        MPVLib.command(new String[] { "loadfile", sourceUrl });
    }

    @Override
    public void stop() {
        MPVLib.command(new String[] { "stop" });
        playing = false;
    }

    @Override
    public void release() {
        // Removes the observers but leaves the mpv instance created, in line with the
        // once-per-process initialization.
        MPVLib.removeAllObserver();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getVideoWidth() {
        Integer width = MPVLib.getPropertyInt("video-params/w");
        // Returns 0 while mpv reports no video parameters.
        return width == null ? 0 : width;
    }

    @Override
    public int getVideoHeight() {
        Integer height = MPVLib.getPropertyInt("video-params/h");
        return height == null ? 0 : height;
    }

    @Override
    public long getDuration() {
        Double duration = MPVLib.getPropertyDouble("duration");
        // Seconds to milliseconds, truncated: 12.3456 s gives 12345; returns 0 when the duration
        // is unknown.
        return duration == null ? 0 : (long) (duration * 1000);
    }

    @Override
    public long getTimePos() {
        return 0;
    }

    @Override
    public List<TrackInfo> getAudioTracks() {
        return getTracks("audio");
    }

    @Override
    public List<TrackInfo> getSubtitleTracks() {
        return getTracks("sub");
    }

    /**
     * Walks mpv's track-list by position and keeps entries whose type matches. Each kept entry
     * becomes a TrackInfo with a zero-based index, the language defaulting to unk and selected
     * defaulting to no.
     */
    private List<TrackInfo> getTracks(String type) {
        ArrayList<TrackInfo> tracks = new ArrayList<>();
        Integer count = MPVLib.getPropertyInt("track-list/count");
        // A missing or zero count yields an empty list.
        if (count != null && count >= 1) {
            for (int i = 0; i < count; i++) {
                if (MPVLib.getPropertyString("track-list/" + i + "/type").equals(type)) {
                    String language = MPVLib.getPropertyString("track-list/" + i + "/lang");
                    if (language == null || language.isEmpty()) {
                        language = "unk";
                    }
                    String selected = MPVLib.getPropertyString("track-list/" + i + "/selected");
                    if (selected == null || selected.isEmpty()) {
                        selected = "no";
                    }
                    int trackId = MPVLib.getPropertyInt("track-list/" + i + "/id");
                    // Stores id - 1 so the value can be passed straight back to setAudioTrack or
                    // setSubtitleTrack.
                    tracks.add(new TrackInfo(trackId - 1, language, selected));
                }
            }
        }
        return tracks;
    }

    /**
     * Ties mpv's video output to the SurfaceView's surface lifetime.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            MPVLib.attachSurface(surfaceHolder.getSurface());
            // Sent only after the surface is attached.
            handler.sendEmptyMessage(100);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            MPVLib.detachSurface();
            handler.sendEmptyMessage(101);
        }
    }

    /**
     * Ignores all property changes and forwards two mpv event ids to the handler as messages 102
     * and 107.
     */
    public class MpvEventListener implements EventObserver {
        private MpvEventListener() {
        }

        @Override
        public void eventProperty(String property) {
        }

        @Override
        public void eventProperty(String property, boolean value) {
        }

        @Override
        public void eventProperty(String property, long value) {
        }

        @Override
        public void eventProperty(String property, String value) {
        }

        @Override
        public void event(int eventId) {
            if (eventId == 21) {
                // mpv playback restart
                handler.sendEmptyMessage(102);
            } else if (eventId == 7) {
                // mpv end of file
                handler.sendEmptyMessage(107);
            }
        }
    }
}
