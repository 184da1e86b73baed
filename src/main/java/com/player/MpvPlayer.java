/*
 * Plays a URL through the native mpv library with static MPVLib calls, drawing on a SurfaceView
 * and reporting lifecycle events to a caller-supplied Handler. The mpv core is created once per
 * process, guarded by a static flag. Each construction still reapplies the video output and
 * decoder options and registers an event observer and property observers. A surface callback
 * attaches and detaches the surface and posts SURFACE_CREATED or SURFACE_DESTROYED, while the
 * observer turns two mpv event ids into MEDIA_PREPARED and MEDIA_COMPLETE. The track methods turn
 * mpv's 1-based track ids into 0-based indices, and the setters turn them back.
 */
package com.player;

import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.common.util.Log;
import com.zalvolio.iptvgo.App;

import is.xyz.mpv.EventObserver;
import is.xyz.mpv.MPVLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MpvPlayer implements Player {
    /**
     * Static, so it is shared by every MpvPlayer in the process. Only the first construction
     * creates and initialises the mpv core and sets the subtitle font options; later ones reuse
     * that core.
     */
    private static boolean IS_INITIALISED;
    private final Handler handler;
    /**
     * Reflects only this class's own play, pause and stop calls, not mpv's actual pause state.
     */
    private boolean playing;
    private String url;

    public MpvPlayer(SurfaceView surfaceView, Handler handler, String fontDir) {
        this.handler = handler;
        surfaceView.getHolder().addCallback(new SurfaceHolderCallback());

        if (!IS_INITIALISED) {
            initPlayer();
            MPVLib.setOptionString("sub-fonts-dir", fontDir);
            MPVLib.setOptionString("sub-font", "Droid Sans Fallback");
        }

        // Set on every construction after the one-time init, which puts back the direct mediacodec
        // rendering that setSubTrack may have switched to gpu output.
        MPVLib.setOptionString("vo", "mediacodec_embed");
        MPVLib.setOptionString("hwdec", "mediacodec");

        // Each construction adds another observer to the shared core; release removes all of them.
        MPVLib.addObserver(new MyEventObserver());
        // format 1: observed as string
        MPVLib.observeProperty("file-format", 1);
        MPVLib.observeProperty("hwdec-current", 1);
        MPVLib.observeProperty("sub-files", 1);
    }

    /**
     * Creates the core, sets options before init, then calls init. The flag is raised only after
     * init returns, so if create or init throws, the next construction tries again.
     */
    private void initPlayer() {
        MPVLib.create(App.instance.getApplicationContext());

        MPVLib.setOptionString("gpu-context", "android");
        MPVLib.setOptionString("vd-lavc-fast", "yes");
        MPVLib.setOptionString("vd-lavc-skiploopfilter", "nonkey");
        MPVLib.setOptionString("demuxer-max-bytes", "16777216");
        MPVLib.setOptionString("demuxer-max-back-bytes", "16777216");
        MPVLib.setOptionString("msg-level", "all=no");

        MPVLib.init();

        IS_INITIALISED = true;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlayUrl(String url) {
        this.url = url;
    }

    @Override
    public void setExternalSubtitle(Map<String, String> map) {
        // Subtitle files are looked up next to the video; colons are escaped since ':' separates the entries
        String dirPath = url.substring(0, url.lastIndexOf("/")).replace(":", "\\:");
        // Only the map values are used, each becoming dirPath/value followed by ':'. For example,
        // url /media/v.mkv with values a.srt and b.srt gives /media/a.srt:/media/b.srt: . Requires
        // setPlayUrl first, and a url with no '/' makes lastIndexOf return -1 and substring throw.
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuilder.append(dirPath + "/" + entry.getValue());
            stringBuilder.append(":");
        }
        MPVLib.setOptionString("sub-files", stringBuilder.toString());
    }

    @Override
    public long getDuration() {
        // mpv gives the duration in seconds as a Double, null when the property is unavailable.
        // longValue truncates, so 125.8 becomes 125.
        Double time = MPVLib.getPropertyDouble("duration");
        if (time == null) {
            return 0;
        } else {
            return time.longValue();
        }
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }

    @Override
    public int getWidth() {
        // Decoded video size, 0 while mpv has no video parameters.
        Integer width = MPVLib.getPropertyInt("video-params/w");
        if (width == null) {
            return 0;
        } else {
            return width;
        }
    }

    @Override
    public int getHeight() {
        Integer height = MPVLib.getPropertyInt("video-params/h");
        if (height == null) {
            return 0;
        } else {
            return height;
        }
    }

    @Override
    public void play() {
        MPVLib.setPropertyBoolean("pause", false);
        // Set unconditionally after the property write.
        playing = true;
    }

    @Override
    public void pause() {
        MPVLib.setPropertyBoolean("pause", true);
        playing = false;
    }

    @Override
    public void seekTo(int msec) {
        // mpv seeks in seconds, and integer division truncates, so 90500 ms seeks to 90 s.
        MPVLib.command(new String[]{"seek", String.valueOf(msec / 1000), "absolute"});
    }

    @Override
    public void start() {
        // Replaces whatever file is loaded; readiness and the end of playback come back only
        // through the observer's events.
        MPVLib.command(new String[]{"loadfile", url});
    }

    @Override
    public void stop() {
        MPVLib.command(new String[]{"stop"});
        playing = false;
    }

    @Override
    public void release() {
        // Removes observers but leaves the mpv core created, in line with the static flag that
        // stops later instances from creating it again.
        MPVLib.removeAllObserver();
    }

    @Override
    public List<Track> getAudioTrack() {
        List<Track> tracks = new ArrayList<>();
        // Walks every entry of mpv's combined track list and keeps those of type audio. The title
        // is read only for the log line.
        Integer cnt = MPVLib.getPropertyInt("track-list/count");
        if (cnt == null || cnt < 1) {
            return tracks;
        }
        for (int i = 0; i < cnt; i++) {
            String type = MPVLib.getPropertyString("track-list/" + i + "/type");
            if (type.equals("audio")) {
                String lang = MPVLib.getPropertyString("track-list/" + i + "/lang");
                if (lang == null || lang.isEmpty()) {
                    lang = "unk";
                }
                String title = MPVLib.getPropertyString("track-list/" + i + "/title");
                if (title == null || title.isEmpty()) {
                    title = "unk";
                }
                String selected = MPVLib.getPropertyString("track-list/" + i + "/selected");
                if (selected == null || selected.isEmpty()) {
                    selected = "no";
                }
                // Unboxed from the property. With ids starting at 1, mpv id 2 becomes index 1,
                // which setAudioTrack turns back into aid 2.
                int id = MPVLib.getPropertyInt("track-list/" + i + "/id");
                Log.i("mpv " + type + ":" + lang + ":" + title + ":" + selected);
                // mpv track ids start at 1
                tracks.add(new Track(id - 1, lang, selected));
            }
        }
        return tracks;
    }

    @Override
    public void setAudioTrack(int index) {
        // Inverse of the id - 1 in getAudioTrack.
        MPVLib.setPropertyInt("aid", index + 1);
    }

    @Override
    public List<Track> getSubTrack() {
        List<Track> tracks = new ArrayList<>();
        // Same walk as getAudioTrack, keeping entries of type sub.
        Integer cnt = MPVLib.getPropertyInt("track-list/count");
        if (cnt == null || cnt < 1) {
            return tracks;
        }
        for (int i = 0; i < cnt; i++) {
            String type = MPVLib.getPropertyString("track-list/" + i + "/type");
            if (type.equals("sub")) {
                String lang = MPVLib.getPropertyString("track-list/" + i + "/lang");
                if (lang == null || lang.isEmpty()) {
                    lang = "unk";
                }
                String title = MPVLib.getPropertyString("track-list/" + i + "/title");
                if (title == null || title.isEmpty()) {
                    title = "unk";
                }
                String selected = MPVLib.getPropertyString("track-list/" + i + "/selected");
                if (selected == null || selected.isEmpty()) {
                    selected = "no";
                }
                int id = MPVLib.getPropertyInt("track-list/" + i + "/id");
                Log.i("mpv " + type + ":" + lang + ":" + title + ":" + selected);
                // mpv track ids start at 1
                tracks.add(new Track(id - 1, lang, selected));
            }
        }
        return tracks;
    }

    @Override
    public void setSubTrack(int index) {
        // Index -1 gives id 0, which takes the mediacodec_embed branch and writes sid 0. Index 0
        // gives sid 1 and the gpu branch.
        int id = index + 1;
        if (id > 0) {
            // With a subtitle selected: gpu output and copy-back decoding
            MPVLib.setOptionString("vo", "gpu");
            MPVLib.setOptionString("hwdec", "mediacodec-copy");
        } else {
            // Without subtitles: render straight through mediacodec
            MPVLib.setOptionString("vo", "mediacodec_embed");
            MPVLib.setOptionString("hwdec", "mediacodec");
        }
        MPVLib.setPropertyInt("sid", id);
    }

    /**
     * Dividing by 1000.0 keeps the fraction, so 250 ms becomes 0.25 s.
     */
    @Override
    public void setAudioDelay(int ms) {
        // mpv takes the delay in seconds
        MPVLib.setPropertyDouble("audio-delay", ms / 1000.0);
    }

    @Override
    public void setSpeed(float speed) {
        // The float is widened to double unchanged, so 1.5 means one and a half times normal
        // speed.
        MPVLib.setPropertyDouble("speed", speed);
    }

    private class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.i("mpv surfaceCreated");
            // Attached before SURFACE_CREATED is posted, so a handler that reacts by starting
            // playback finds the surface in place.
            MPVLib.attachSurface(surfaceHolder.getSurface());

            handler.sendEmptyMessage(SURFACE_CREATED);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.i("mpv surfaceDestroyed");
            // Detached before SURFACE_DESTROYED is posted, because the surface is no longer usable
            // once this callback returns.
            MPVLib.detachSurface();

            handler.sendEmptyMessage(SURFACE_DESTROYED);
        }
    }

    /**
     * Property changes are only logged; event() is the only path from mpv to the handler here.
     */
    private class MyEventObserver implements EventObserver {
        @Override
        public void eventProperty(String property, String value) {
            Log.i("mpv " + property + "=" + value);
        }

        @Override
        public void eventProperty(String property) {
        }

        @Override
        public void eventProperty(String property, long value) {
        }

        @Override
        public void eventProperty(String property, boolean value) {
        }

        /**
         * Only two event ids are forwarded, and every other event is dropped.
         */
        @Override
        public void event(int eventId) {
            // mpv event ids
            if (eventId == 21) {
                handler.sendEmptyMessage(MEDIA_PREPARED);
            } else if (eventId == 7) {
                handler.sendEmptyMessage(MEDIA_COMPLETE);
            }
        }
    }
}
