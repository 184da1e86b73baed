/*
 * Plays media through libVLC behind the Player interface and reports player and surface events to
 * the caller's Handler as integer message codes. The constructor registers a surface callback and
 * builds one LibVLC instance and one MediaPlayer. setPlayUrl must come before start, which wraps
 * the URL in a Media, hands it to the player and plays it. Video output is attached to the
 * SurfaceView only when its surface is created and detached when it is destroyed, so rendering
 * follows that surface's lifecycle. The playing flag follows play, pause and stop calls, not
 * player events, and track lists hide libVLC's first entry, so caller indices are shifted by one.
 */
package com.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.common.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VlcPlayer implements Player {
    /**
     * Optional second surface for subtitles; may be null, and every use checks for that.
     */
    private final SurfaceView subtitleView;
    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    private final Handler handler;
    /**
     * Reflects the last play, pause or stop call and is set even when the underlying libVLC call
     * threw.
     */
    private boolean playing;
    /**
     * Set by setPlayUrl and read only by start, so it must be set before start is called.
     */
    private String url;
    /**
     * One shared instance, so surfaceDestroyed removes the same callback object that
     * surfaceCreated added.
     */
    private final VOutCallback vOutCallback = new VOutCallback();

    static {
        // Each native library is loaded in its own try, so a failure to load one is printed while
        // the other is still tried and class initialisation continues.
        String[] libraries = new String[]{"vlcjni", "vlc"};
        for (String lib : libraries) {
            try {
                System.loadLibrary(lib);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * surfaceView must not be null, while subtitleView may be; the translucent format lets the
     * subtitle layer show the video beneath it.
     */
    public VlcPlayer(Context context, SurfaceView surfaceView, SurfaceView subtitleView, Handler handler) {
        this.handler = handler;
        this.subtitleView = subtitleView;
        if (subtitleView != null) {
            subtitleView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // The callback reads mediaPlayer, so initPlayer must have run before the surface is
        // created.
        surfaceView.getHolder().addCallback(new SurfaceHolderCallback());
        initPlayer(context);
    }

    /**
     * Creates LibVLC with an empty option list, so default settings apply, and one MediaPlayer
     * that is reused for every URL; its events go to MediaPlayerListener.
     */
    private void initPlayer(Context context) {
        List<String> options = new ArrayList<>();
        libVLC = new LibVLC(context, options);
        mediaPlayer = new MediaPlayer(libVLC);
        mediaPlayer.setEventListener(new MediaPlayerListener());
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
    public long getDuration() {
        // Any exception from the native player is reported as a length of 0 milliseconds.
        long duration = 0;
        try {
            duration = mediaPlayer.getLength();
        } catch (Exception e) {
            duration = 0;
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public long getCurrentTime() {
        long time = 0;
        try {
            time = mediaPlayer.getTime();
        } catch (Exception e) {
            time = 0;
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public int getWidth() {
        // Derives a width for a fixed height of 720 from the player's aspect-ratio string.
        // Example: "16:9" gives 720*16/9 = 1280, and "4:3" gives 960. Because surfaceChanged sets
        // the ratio to the surface size, a 1920x1080 surface gives "1920:1080" and again 1280. A
        // string that does not have two parts, or a zero denominator, returns 1280, while a null
        // ratio or non-numeric parts throw and yield 0.
        int width = 0;
        try {
            String aspectRatio = mediaPlayer.getAspectRatio();
            String[] split = aspectRatio.split(":");
            if (split.length != 2) {
                return 1280;
            }
            int numerator = Integer.parseInt(split[0]);
            int denominator = Integer.parseInt(split[1]);

            if (denominator == 0) return 1280;
            width = 720 * numerator / denominator;
        } catch (Exception e) {
            width = 0;
            e.printStackTrace();
        }
        return width;
    }

    @Override
    public int getHeight() {
        // Constant, matching the 720 base that getWidth scales from.
        return 720;
    }

    @Override
    public void play() {
        try {
            mediaPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playing = true;
    }

    @Override
    public void pause() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playing = false;
    }

    @Override
    public void seekTo(int time) {
        try {
            // Media that are not seekable ignore the request without any error; time is passed to
            // setTime as given.
            if (mediaPlayer.isSeekable()) {
                mediaPlayer.setTime(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void start() {
        try {
            // Builds a fresh Media for the stored url on every call, so calling start again
            // restarts playback with the current url.
            Uri uri = Uri.parse(url);
            Media media = new Media(libVLC, uri);
            mediaPlayer.setMedia(media);
            // Released only after setMedia, so this method keeps no Media once it returns.
            media.release();
            play();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or playing the media is reported to the handler as
            // message 103, the same code the player's error event sends.
            handler.sendEmptyMessage(103);
        }
    }

    @Override
    public void stop() {
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playing = false;
    }

    @Override
    public void release() {
        try {
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.detachViews();
            mediaPlayer.release();
            libVLC.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Track> getAudioTrack() {
        // Uses the caller-facing numbering described below: list position i-1 for libVLC entry i,
        // which setAudioTrack maps back by adding one.
        List<Track> result = new ArrayList<>();
        if (mediaPlayer == null) return result;
        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getAudioTracks();
        if (tracks == null || tracks.length <= 0) {
            return result;
        }

        // the first entry is skipped, so indices are shifted by one
        for (int i = 1; i < tracks.length; ++i) {
            MediaPlayer.TrackDescription track = tracks[i];
            Log.i(track.name + track.id);
            // Entries with id -1 are skipped but still use up an index, so the returned indices
            // can have gaps.
            if (track.id == -1) continue;
            String selected = "no";
            String trackName = track.name;
            // Keeps the name from the first '[' onwards, e.g. "Track 1 - [English]" becomes
            // "[English]"; names without '[' stay whole.
            if (track.name.contains("[")) {
                trackName = track.name.substring(track.name.indexOf("["));
            }
            // The selected flag compares libVLC track ids, not list positions.
            if (mediaPlayer.getAudioTrack() == track.id) {
                selected = "yes";
            }
            result.add(new Track(i - 1, trackName, selected));
        }
        return result;
    }

    @Override
    public void setAudioTrack(int index) {
        if (mediaPlayer == null) return;
        // Reverses the shift from getAudioTrack: caller index 0 maps to tracks[1], and -1 reaches
        // tracks[0], the entry the listing hides.
        int trackIndex = index + 1;
        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getAudioTracks();
        if (tracks != null && trackIndex < tracks.length) {
            // Switches only when the id differs, so choosing the current track again does nothing.
            if (mediaPlayer.getAudioTrack() != tracks[trackIndex].id) {
                mediaPlayer.setAudioTrack(tracks[trackIndex].id);
            }
        }
    }

    @Override
    public List<Track> getSubTrack() {
        // Same walk as getAudioTrack, over the subtitle (SPU) tracks, with the first entry skipped
        // and the same id, name and index handling.
        List<Track> result = new ArrayList<>();
        if (mediaPlayer == null) return result;
        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getSpuTracks();
        if (tracks == null || tracks.length <= 0) {
            return result;
        }

        for (int i = 1; i < tracks.length; ++i) {
            MediaPlayer.TrackDescription track = tracks[i];
            Log.i(track.name + track.id);
            if (track.id == -1) continue;
            String selected = "no";
            String trackName = track.name;
            if (track.name.contains("[")) {
                trackName = track.name.substring(track.name.indexOf("["));
            }
            if (mediaPlayer.getSpuTrack() == track.id) {
                selected = "yes";
            }
            result.add(new Track(i - 1, trackName, selected));
        }
        return result;
    }

    @Override
    public void setSubTrack(int index) {
        if (mediaPlayer == null) return;
        // Same shift as setAudioTrack; index -1 reaches tracks[0], the entry getSubTrack hides.
        int trackIndex = index + 1;
        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getSpuTracks();
        if (tracks != null && trackIndex < tracks.length) {
            if (mediaPlayer.getSpuTrack() != tracks[trackIndex].id) {
                mediaPlayer.setSpuTrack(tracks[trackIndex].id);
            }
        }
    }

    @Override
    public void setAudioDelay(int delay) {
        try {
            // Multiplies by 1000 into the microsecond units libVLC uses, e.g. 500 becomes 500000;
            // the 1000L literal makes the product a long so large delays do not overflow int.
            mediaPlayer.setAudioDelay(delay * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSpeed(float speed) {
        try {
            // The rate is passed through unchanged; 1.0 is normal speed.
            mediaPlayer.setRate(speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setExternalSubtitle(Map<String, String> subtitles) {

    }

    /**
     * Ties libVLC's video output to the SurfaceView's lifecycle and relays creation and
     * destruction to the handler as messages 100 and 101.
     */
    private class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("vlc surfaceCreated");
            handler.sendEmptyMessage(100);
            // The video surface and the optional subtitle view must be set before attachViews; the
            // layout listener passed there only logs.
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.setVideoSurface(holder.getSurface(), holder);
            if (subtitleView != null) vlcVout.setSubtitlesView(subtitleView);
            vlcVout.addCallback(vOutCallback);
            vlcVout.attachViews(new NewLayoutListener());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("wxh=" + width + "x" + height);
            // Window size and aspect ratio both follow the surface, so getWidth later derives its
            // result from this width:height string.
            mediaPlayer.getVLCVout().setWindowSize(width, height);
            mediaPlayer.setAspectRatio(width + ":" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("vlc surfaceDestroyed");
            handler.sendEmptyMessage(101);
            // Undoes surfaceCreated in reverse order: the shared callback is removed first, then
            // the views are detached.
            mediaPlayer.getVLCVout().removeCallback(vOutCallback);
            mediaPlayer.getVLCVout().detachViews();
        }
    }

    /**
     * Only logs the layout libVLC reports; nothing resizes the view from it.
     */
    private static class NewLayoutListener implements IVLCVout.OnNewVideoLayoutListener {
        @Override
        public void onNewVideoLayout(IVLCVout vlcVout,
                                     int width, int height,
                                     int visibleWidth, int visibleHeight,
                                     int sarNum, int sarDen) {
            Log.i(String.format(Locale.ENGLISH, "w:%d h:%d visibleW:%d visibleH:%d sarNum:%d sarDen:%d", width, height, visibleWidth, visibleHeight, sarNum, sarDen));

        }
    }

    /**
     * Logs vout surface creation and destruction and has no other effect.
     */
    private static class VOutCallback implements IVLCVout.Callback {
        @Override
        public void onSurfacesCreated(IVLCVout engine) {
            Log.i("vout onSurfacesCreated");
        }

        @Override
        public void onSurfacesDestroyed(IVLCVout engine) {
            Log.i("vout onSurfacesDestroyed");
        }
    }

    /**
     * Translates libVLC event types into handler messages. Every event is logged in hex, and types
     * not listed send nothing.
     */
    private class MediaPlayerListener implements MediaPlayer.EventListener {

        @Override
        public void onEvent(MediaPlayer.Event event) {
            Log.i(String.format(Locale.ENGLISH, "event:0x%x", event.type));
            switch (event.type) {
                case 259:
                    handler.sendEmptyMessage(104);
                    break;
                case 260:
                    handler.sendEmptyMessage(105);
                    Log.i("aspect ratio " + mediaPlayer.getAspectRatio());
                    break;
                case 265:
                    handler.sendEmptyMessage(107);
                    break;
                case 266:
                    handler.sendEmptyMessage(103);
                    break;
                case 274:
                    Log.i("vout count " + event.getVoutCount());
                    // Message 102 is sent only when at least one video output exists, so a change
                    // down to zero outputs is only logged.
                    if (event.getVoutCount() > 0) {
                        handler.sendEmptyMessage(102);
                    }
                    break;
            }

        }
    }
}
