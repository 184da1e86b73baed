/*
 * Plays media with Media3 ExoPlayer behind the Player interface and reports playback state and
 * errors to the caller's Handler as integer messages. initPlayer builds the player with a
 * DefaultTrackSelector, which later backs the track listing and selection methods, binds it to the
 * SurfaceView and sets it to play as soon as it is ready. Callers store a URL and optional
 * external subtitles, then call start. start uses a plain MediaItem, with sidecar SubRip files,
 * for loopback or local-network http URLs and an HLS source for anything else, then prepares it.
 * Subtitle cues reach the SubtitleView through the player listener, gated by a flag that
 * setSubTrack controls.
 */
package com.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.ui.SubtitleView;

import com.common.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XPlayer implements Player {

    private final Handler handler;
    /**
     * May be null; every use checks for that.
     */
    private final SubtitleView subtitleView;
    private androidx.media3.exoplayer.ExoPlayer mediaPlayer;
    /**
     * Kept so the track methods can read mapped track info and apply overrides.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Follows play, pause and stop calls only, not the player's own isPlaying callback.
     */
    private boolean playing;
    private String url;
    /**
     * Set by setSubTrack with a negative index; while true, onCues drops cues so the hidden
     * subtitle view receives nothing new.
     */
    private boolean disableSubtitle;
    /**
     * Maps a language key to a subtitle file name. The file names are resolved next to the media
     * URL in start, and the map is read only there, so it must be set before start.
     */
    private Map<String, String> externalSubtitle;

    public XPlayer(Context context, SurfaceView surfaceView, SubtitleView subtitleView, Handler handler) {
        this.handler = handler;
        this.subtitleView = subtitleView;
        surfaceView.getHolder().addCallback(new SurfaceHolderCallback());
        initPlayer(context, surfaceView);
    }

    /**
     * Because play-when-ready is set to true here, prepare in start is enough to begin playback
     * without a call to play.
     */
    private void initPlayer(Context context, SurfaceView surfaceView) {
        trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
        androidx.media3.exoplayer.ExoPlayer.Builder builder = new androidx.media3.exoplayer.ExoPlayer.Builder(context);
        builder.setTrackSelector(trackSelector);
        mediaPlayer = builder.build();
        mediaPlayer.addListener(new PlayerEventListener());
        mediaPlayer.setVideoSurfaceView(surfaceView);
        mediaPlayer.setPlayWhenReady(true);
        if (subtitleView != null) {
            // Applies the device's caption style and text size settings to the subtitle view.
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }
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
    public void setExternalSubtitle(Map<String, String> subtitles) {
        this.externalSubtitle = subtitles;
    }

    @Override
    public long getDuration() {
        // Before the duration is known, ExoPlayer reports C.TIME_UNSET, which is passed on
        // unchanged; only exceptions turn into 0.
        long duration = 0;
        try {
            duration = mediaPlayer.getDuration();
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
            time = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            time = 0;
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public int getWidth() {
        // Uses the format of the currently playing video track, so the result is 0 until one
        // exists; this is the stream's own width, not a derived value.
        int width = 0;
        try {
            Format videoFormat = mediaPlayer.getVideoFormat();
            if (videoFormat != null) {
                width = videoFormat.width;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    @Override
    public int getHeight() {
        // Same approach as getWidth: 0 until a video format is known.
        int height = 0;
        try {
            Format videoFormat = mediaPlayer.getVideoFormat();
            if (videoFormat != null) {
                height = videoFormat.height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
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
            // No seekability check here; the position is handed to ExoPlayer directly, in
            // milliseconds.
            mediaPlayer.seekTo(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void start() {
        try {
            MediaItem item = MediaItem.fromUri(url);
            // Only URLs with these two http prefixes take the MediaItem path with sidecar
            // subtitles; every other URL goes through the HLS source below.
            if (url.startsWith("http://127.0.0.1") || url.startsWith("http://192.168")) {
                if (externalSubtitle != null && !externalSubtitle.isEmpty()) {
                    // Drops the last path segment, so a URL ending in /movies/a.mkv with a map
                    // value of a.en.srt resolves to /movies/a.en.srt. Each value is therefore a
                    // file name relative to the media's folder.
                    String path = url.substring(0, url.lastIndexOf("/"));
                    List<MediaItem.SubtitleConfiguration> subs = new ArrayList<>();
                    for (Map.Entry<String, String> entry : externalSubtitle.entrySet()) {
                        String subtitlePath = path + "/" + entry.getValue();
                        // Every sidecar file is declared SubRip and tagged with its map key as the
                        // language.
                        MediaItem.SubtitleConfiguration sub = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitlePath))
                                .setMimeType(MimeTypes.APPLICATION_SUBRIP) // 指定字幕格式
                                .setLanguage(entry.getKey())
                                .build();
                        subs.add(sub);
                    }
                    MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
                    mediaItemBuilder.setSubtitleConfigurations(subs);
                    mediaItemBuilder.setUri(url);
                    MediaItem mediaItem = mediaItemBuilder.build();
                    mediaPlayer.setMediaItem(mediaItem);
                } else {
                    // With no external subtitles, the plain item built on the first line is used.
                    mediaPlayer.setMediaItem(item);
                }

            } else {
                // Allowing cross-protocol redirects lets an http playlist redirect to https and
                // the other way round.
                DefaultHttpDataSource.Factory dsFactory = new DefaultHttpDataSource.Factory();
                dsFactory.setAllowCrossProtocolRedirects(true);
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dsFactory);
                HlsMediaSource hSource = factory.createMediaSource(item);
                mediaPlayer.setMediaSource(hSource);
            }
            // Runs on both paths and, with play-when-ready set, starts playback. Any failure while
            // building or preparing sends message 103, the same code onPlayerError sends.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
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
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Track> getAudioTrack() {
        List<Track> tracks = new ArrayList<>();
        if (trackSelector == null) return tracks;
        // Mapped track info exists only after the selector has run on prepared media, so before
        // that the list is empty.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return tracks;
        // renderer index 1
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(1);
        if (groups.length <= 0) {
            return tracks;
        }
        DefaultTrackSelector.Parameters selectionParameters = trackSelector.getParameters();
        Log.i("overrides " + selectionParameters.overrides.size());
        for (int i = 0; i < groups.length; ++i) {
            TrackGroup group = groups.get(i);
            Log.i("audio group " + group.id + " " + group.length + " " + group.type);
            // Each group becomes one entry named by its first format's language; a missing or
            // empty language becomes "unk" plus the group position, e.g. "unk0".
            String language = group.getFormat(0).language;
            if (language == null || language.isEmpty()) {
                language = "unk" + i;
            }
            TrackSelectionOverride trackSelectionOverride = null;
            // A group is marked selected only when a user override exists for it, so before any
            // setAudioTrack call every entry reads "no" even while one group is playing.
            if (selectionParameters.overrides.containsKey(group)) {
                trackSelectionOverride = selectionParameters.overrides.get(group);
                if (trackSelectionOverride != null) {
                    Log.i("override indices " + trackSelectionOverride.trackIndices.toString());
                }
            }
            String selected = "no";
            if (trackSelectionOverride != null) {
                selected = "yes";
            }
            // Indices are group positions within renderer 1, the same numbering that setAudioTrack
            // takes.
            Track track = new Track(i, language, selected);
            tracks.add(track);
        }
        return tracks;
    }

    @Override
    public void setAudioTrack(int index) {
        if (trackSelector == null) return;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(1);
        // An index past the last group is ignored.
        if (index >= groups.length) return;
        TrackGroup group = groups.get(index);
        // The override picks track 0 of the group. setOverrideForType replaces any existing
        // override of the same track type, so only one audio override is kept at a time.
        TrackSelectionOverride trackSelectionOverride = new TrackSelectionOverride(group, 0);
        trackSelector.setParameters(trackSelector.buildUponParameters().setOverrideForType(trackSelectionOverride));
    }

    @Override
    public List<Track> getSubTrack() {
        // Mirrors getAudioTrack over renderer 2's groups, with the same naming and the same
        // override-based selected flag.
        List<Track> tracks = new ArrayList<>();
        if (trackSelector == null) return tracks;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return tracks;
        // renderer index 2
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(2);

        if (groups.length <= 0) {
            return tracks;
        }
        DefaultTrackSelector.Parameters selectionParameters = trackSelector.getParameters();
        Log.i("overrides " + selectionParameters.overrides.size());
        for (int i = 0; i < groups.length; ++i) {
            TrackGroup group = groups.get(i);
            Log.i("sub group " + group.id + " " + group.length + " " + group.type);
            String language = group.getFormat(0).language;
            if (language == null || language.isEmpty()) {
                language = "unk" + i;
            }
            TrackSelectionOverride trackSelectionOverride = null;
            if (selectionParameters.overrides.containsKey(group)) {
                trackSelectionOverride = selectionParameters.overrides.get(group);
                if (trackSelectionOverride != null) {
                    Log.i("override indices " + trackSelectionOverride.trackIndices.toString());
                }
            }
            String selected = "no";
            if (trackSelectionOverride != null) {
                selected = "yes";
            }
            Track track = new Track(i, language, selected);
            tracks.add(track);
        }
        return tracks;
    }

    @Override
    public void setSubTrack(int index) {
        if (trackSelector == null) return;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(2);
        if (index >= groups.length) return;
        // A negative index turns subtitles off by hiding the view and making onCues drop cues; the
        // current track selection is left as it is.
        if (index < 0) {
            disableSubtitle = true;
            if (subtitleView != null) {
                subtitleView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any valid index turns display back on before overriding the selection with that
            // group's first track.
            disableSubtitle = false;
            if (subtitleView != null) {
                subtitleView.setVisibility(View.VISIBLE);
            }
            TrackGroup group = groups.get(index);
            TrackSelectionOverride trackSelectionOverride = new TrackSelectionOverride(group, 0);
            trackSelector.setParameters(trackSelector.buildUponParameters().setOverrideForType(trackSelectionOverride));
        }
    }

    @Override
    public void setSpeed(float speed) {
        try {
            // Only the speed changes and the current pitch is kept, e.g. 1.5 plays half again as
            // fast.
            PlaybackParameters parameters = mediaPlayer.getPlaybackParameters();
            PlaybackParameters newParameters = parameters.withSpeed(speed);
            mediaPlayer.setPlaybackParameters(newParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAudioDelay(int delay) {

    }

    /**
     * Relays only surface creation and destruction to the handler, as messages 100 and 101; the
     * surface itself is bound through setVideoSurfaceView in initPlayer.
     */
    private class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("exo surfaceCreated");
            handler.sendEmptyMessage(100);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("exo surfaceDestroyed");
            handler.sendEmptyMessage(101);
        }
    }

    /**
     * Receives ExoPlayer callbacks. Most of them only log, while cues, state changes and errors
     * drive the subtitle view and the handler.
     */
    private class PlayerEventListener implements androidx.media3.common.Player.Listener {
        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Log.i("onIsLoadingChanged " + isLoading);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Log.i("onIsPlayingChanged " + isPlaying);
        }

        @Override
        public void onCues(CueGroup cueGroup) {
            // Cues are dropped while subtitles are disabled, so the hidden view gets no new text.
            if (subtitleView != null && !disableSubtitle) {
                subtitleView.setCues(cueGroup.cues);
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            String stateString = null;
            switch (state) {
                // READY sends 102 and ENDED sends 107, the same codes the libVLC player sends;
                // IDLE and BUFFERING only log. READY can come again after each buffering phase,
                // such as after a seek, so 102 may arrive several times per playback.
                case androidx.media3.common.Player.STATE_IDLE:
                    stateString = "IDLE";
                    break;
                case androidx.media3.common.Player.STATE_BUFFERING:
                    stateString = "BUFFERING";
                    break;
                case androidx.media3.common.Player.STATE_READY:
                    stateString = "READY";
                    handler.sendEmptyMessage(102);
                    break;
                case androidx.media3.common.Player.STATE_ENDED:
                    stateString = "ENDED";
                    handler.sendEmptyMessage(107);
                    break;
            }
            Log.i("onPlaybackStateChanged " + stateString);
        }

        @Override
        public void onPlayerError(PlaybackException exception) {
            // Any playback error becomes message 103, the same code as a failing start.
            Log.i("onPlayerError " + exception.getLocalizedMessage());
            handler.sendEmptyMessage(103);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Log.i("onPlayWhenReadyChanged " + playWhenReady + " reason " + reason);
        }
    }

}
