/*
 * Wraps Android's MediaPlayer behind Player, forwarding its callbacks to a caller-supplied Handler
 * as the interface's message codes. One MediaPlayer is built in the constructor and reused. start
 * resets it, sets the stored url and prepares asynchronously; MEDIA_PREPARED then follows from
 * onPrepared, or MEDIA_ERROR is sent if setup throws. A surface callback gives the MediaPlayer its
 * display when the surface appears. Calls on the MediaPlayer are wrapped in try/catch, so a player
 * in the wrong state or already released yields a logged stack trace and a default result instead
 * of an exception.
 */
package com.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.common.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemPlayer implements Player {
    private final Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * Set by play and cleared by pause and stop, even when the underlying MediaPlayer call throws.
     */
    private boolean playing;
    private String url;

    public SystemPlayer(SurfaceView surfaceView, Handler handler) {
        this.handler = handler;
        surfaceView.getHolder().addCallback(new SurfaceHolderCallback());

        initPlayer();
    }

    private void initPlayer() {
        // Created eagerly, so the surface callback and the track methods have a player before
        // start. One listener object serves all seven callbacks.
        mediaPlayer = new MediaPlayer();
        MediaPlayerListener mediaPlayerListener = new MediaPlayerListener();
        mediaPlayer.setOnPreparedListener(mediaPlayerListener);
        mediaPlayer.setOnErrorListener(mediaPlayerListener);
        mediaPlayer.setOnInfoListener(mediaPlayerListener);
        mediaPlayer.setOnVideoSizeChangedListener(mediaPlayerListener);
        mediaPlayer.setOnBufferingUpdateListener(mediaPlayerListener);
        mediaPlayer.setOnSeekCompleteListener(mediaPlayerListener);
        mediaPlayer.setOnCompletionListener(mediaPlayerListener);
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
    }

    @Override
    public long getDuration() {
        try {
            // Milliseconds from MediaPlayer. The catch covers the IllegalStateException thrown in
            // states where the duration is not available, returning 0.
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long getCurrentTime() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getWidth() {
        try {
            return mediaPlayer.getVideoWidth();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getHeight() {
        try {
            return mediaPlayer.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void play() {
        try {
            // Valid only once prepared. If it is called earlier, the exception is caught and
            // playing still becomes true.
            mediaPlayer.start();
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
    public void seekTo(int msec) {
        try {
            // Takes milliseconds directly. Completion arrives later as MEDIA_SEEK_COMPLETE from
            // onSeekComplete.
            mediaPlayer.seekTo(msec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        try {
            // reset returns the player to the idle state from any state, which setDataSource
            // requires, so start can be called again for a new url. prepareAsync returns at once.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in any of the three calls is reported as MEDIA_ERROR rather than thrown.
            handler.sendEmptyMessage(MEDIA_ERROR);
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
            // mediaPlayer stays non-null after release, so later calls throw IllegalStateException
            // and fall into their own catch blocks.
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Track> getAudioTrack() {
        List<Track> tracks = new ArrayList<>();
        if (mediaPlayer == null) {
            return tracks;
        }
        try {
            // Positions in this array are the indices selectTrack takes, so each Track keeps its
            // position i rather than a per-type count. For example, video at 0 and audio at 1 and
            // 2 give audio Tracks 1 and 2.
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
            if (trackInfos == null) {
                return tracks;
            }
            for (int i = 0; i < trackInfos.length; i++) {
                Log.i(trackInfos[i].toString());
                Log.i("lang " + trackInfos[i].getLanguage());
                Log.i("type " + trackInfos[i].getTrackType());
                // MEDIA_TRACK_TYPE_AUDIO 2
                if (trackInfos[i].getTrackType() == 2) {
                    String lang = trackInfos[i].getLanguage();
                    if (lang == null || lang.isEmpty()) {
                        // The position suffix keeps unlabelled tracks apart, as in unk1 and unk2.
                        // Every Track is marked "no" because selection is not read here.
                        lang = "unk" + i;
                    }
                    tracks.add(new Track(i, lang, "no"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracks;
    }

    @Override
    public void setAudioTrack(int id) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // id is the array position from getAudioTrack. An invalid index makes selectTrack
            // throw, and the exception is caught.
            mediaPlayer.selectTrack(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Track> getSubTrack() {
        List<Track> tracks = new ArrayList<>();
        if (mediaPlayer == null) {
            return tracks;
        }
        try {
            // Same walk as getAudioTrack, keeping timed-text tracks.
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
            if (trackInfos == null) {
                return tracks;
            }
            for (int i = 0; i < trackInfos.length; i++) {
                Log.i(trackInfos[i].toString());
                Log.i("lang " + trackInfos[i].getLanguage());
                Log.i("type " + trackInfos[i].getTrackType());
                // MEDIA_TRACK_TYPE_TIMEDTEXT 3
                if (trackInfos[i].getTrackType() == 3) {
                    String lang = trackInfos[i].getLanguage();
                    if (lang == null || lang.isEmpty()) {
                        lang = "unk" + i;
                    }
                    tracks.add(new Track(i, lang, "no"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracks;
    }

    @Override
    public void setSubTrack(int id) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // id is the array position from getSubTrack, passed to the same selectTrack call that
            // audio uses.
            mediaPlayer.selectTrack(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAudioDelay(int ms) {
    }

    @Override
    public void setSpeed(float speed) {
        // PlaybackParams needs API 23, so below it the speed request is ignored.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                playbackParams.setSpeed(speed);
                mediaPlayer.setPlaybackParams(playbackParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MediaPlayerListener
            implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            handler.sendEmptyMessage(MEDIA_SEEK_COMPLETE);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The documented errors (unknown, with the cause in extra, and server died) reach the
            // handler. Returning true marks every error handled, so MediaPlayer does not follow it
            // with onCompletion.
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                handler.sendEmptyMessage(MEDIA_ERROR);
            }
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only the two buffering codes are forwarded. Returning false leaves every info event
            // marked as not handled.
            if (what == 701) {
                // MediaPlayer.MEDIA_INFO_BUFFERING_START
                handler.sendEmptyMessage(MEDIA_BUFFER_START);
            } else if (what == 702) {
                // MediaPlayer.MEDIA_INFO_BUFFERING_END
                handler.sendEmptyMessage(MEDIA_BUFFER_END);
            }
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            handler.sendEmptyMessage(MEDIA_PREPARED);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            handler.sendEmptyMessage(MEDIA_COMPLETE);
        }
    }

    private class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.i("sys surfaceCreated");
            // Binds the new surface's holder before notifying the handler, and does so again each
            // time the surface is recreated.
            mediaPlayer.setDisplay(surfaceHolder);

            handler.sendEmptyMessage(SURFACE_CREATED);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.i("sys surfaceDestroyed");
            // Only notifies the handler. The MediaPlayer keeps the old holder until the next
            // surfaceCreated replaces it.
            handler.sendEmptyMessage(SURFACE_DESTROYED);
        }
    }
}
