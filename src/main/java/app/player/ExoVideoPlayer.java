/*
 * Wraps a Media3 ExoPlayer behind the PlayerController interface: the constructor builds the
 * player with a custom track selector and load control and binds it to a SurfaceView, setSource
 * stores a URL that start then loads and prepares, and the other calls forward to the player, with
 * exceptions caught and printed. Player state changes, errors and surface lifecycle events are
 * posted to the shared Handler as integer messages rather than returned to the caller. Audio and
 * subtitle tracks are listed and forced through the DefaultTrackSelector's overrides, and the
 * subtitlesHidden flag links setSubtitleTrack to the cue listener.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.ui.SubtitleView;

import app.text.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExoVideoPlayer implements PlayerController {
    /**
     * Receives every event this class reports, from start, PlayerListener and SurfaceCallback, as
     * empty messages identified only by their integer code.
     */
    public final Handler handler;
    public final SubtitleView subtitleView;

    public DefaultTrackSelector trackSelector;
    /**
     * Set by setSource and read by start, so setSource must come first for start to load anything.
     */
    public String url;
    public ExoPlayer player;
    public boolean subtitlesHidden;
    /**
     * Only pause, resume and stop change this flag, so it stays false after start until resume is
     * called, whatever the player itself is doing.
     */
    public boolean playing;

    public ExoVideoPlayer(final Context context, final SurfaceView surfaceView, SubtitleView subtitleView, final Handler handler) {
        this.handler = handler;
        this.subtitleView = subtitleView;

        // Surface creation and destruction are reported to the handler from here on, independently
        // of the player.
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());

        // buffer durations: min 6000 ms, max 10000 ms, playback 2500 ms, after rebuffer 5000 ms
        final DefaultAllocator allocator = new DefaultAllocator(true, 65536);
        // Buffering aims to keep between 6 and 10 seconds loaded, starts playback once 2.5 seconds
        // are buffered and needs 5 seconds after a rebuffer; the allocator hands out 64 KiB
        // segments.
        final DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
                .setBufferDurationsMs(6000, 10000, 2500, 5000).build();

        player = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.addListener(new PlayerListener());
        player.setVideoSurfaceView(surfaceView);
        // With play-when-ready already set, playback begins on its own once start has prepared a
        // source and the player reaches the ready state.
        player.setPlayWhenReady(true);
        // The subtitle view is optional here, and onCues checks for null in the same way.
        if (subtitleView != null) {
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }
    }

    @Override
    public void setSource(String url) {
        this.url = url;
    }

    @Override
    public void start() {
        try {
            // A null url throws inside this try, so it ends in the same 103 message as any other
            // loading failure.
            final MediaItem mediaItem = MediaItem.fromUri(url);
            // local addresses are played directly, everything else as HLS
            if (url.startsWith("http://127.0.0.1") || url.startsWith("http://192.168")) {
                player.setMediaItem(mediaItem);
            } else {
                final DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                dataSourceFactory.setAllowCrossProtocolRedirects(true);
                final HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaItem);
                List mediaSources = Collections.singletonList(mediaSource);
                // Passing true resets the position, so each start plays the new source from its
                // beginning.
                player.setMediaSources(mediaSources, true);
            }
            // Preparation runs asynchronously; readiness or failure arrives later through
            // PlayerListener, not from this call.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(103);
        }
    }

    @Override
    public void release() {
       try {
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is cleared even if stopping threw.
        playing = false;
    }

    @Override
    public void pause() {
        try {
            player.setPlayWhenReady(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playing = false;
    }

    @Override
    public void resume() {
        try {
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playing = true;
    }

    @Override
    public void seekTo(int pos) {
       try {
            // The int position is widened to the player's long milliseconds.
            player.seekTo(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getTimePos() {
        long pos = 0;
        try {
            pos = player.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    @Override
    public long getDuration() {
        long dur = 0;
        try {
            // The player reports C.TIME_UNSET, not zero, while the duration is still unknown; zero
            // is returned only when the call throws.
            dur = player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dur;
    }

    @Override
    public int getVideoWidth() {
        try {
            // Null until a video track has been selected, in which case 0 is returned as the
            // width.
            final Format vFormat = player.getVideoFormat();
            if (vFormat != null) {
                return vFormat.width;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int getVideoHeight() {
        try {
            final Format vFormat = player.getVideoFormat();
            if (vFormat != null) {
                return vFormat.height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void setSpeed(float speed) {
        try {
            // Only the speed changes; the current pitch is read back and kept.
            final PlaybackParameters playbackParameters = new PlaybackParameters(speed, player.getPlaybackParameters().pitch);
            player.setPlaybackParameters(playbackParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAudioDelay(int delay) {

    }



    @Override
    public List<TrackInfo> getAudioTracks() {
        final List<TrackInfo> res = new ArrayList<>();
        //[1] - audio
        //[2] - text

        if (trackSelector == null) return res;
        // Null until the player has mapped the tracks of a prepared source, so an empty list is
        // returned before that.
        final MappingTrackSelector.MappedTrackInfo selectorRes = trackSelector.getCurrentMappedTrackInfo();

        if (selectorRes == null) return res;
        // Renderer index 1, per the note above, gives the groups offered to the audio renderer.
        final TrackGroupArray groups = selectorRes.getTrackGroups(1);

        if (groups.length > 0) {
            final DefaultTrackSelector.Parameters query = trackSelector.getParameters();
            for (int i = 0; i < groups.length; i++) {
                final TrackGroup fmt = groups.get(i);
                // The first format's language stands for the whole group; a group without one is
                // named by TextHelper.concatInt from "unk" and its index, for example index 2 for
                // the third group.
                String title = fmt.getFormat(0).language;
                if ((title == null) || title.isEmpty()) {
                    title = TextHelper.concatInt("unk", i);
                }
                boolean isOverriden = query.overrides.get(fmt) != null;
                TrackSelectionOverride override = null;
                if (isOverriden) {
                    override = query.overrides.get(fmt);
                    if (override != null)
                        override.trackIndices.toString();
                }
                // A group is marked "yes" only if an override exists for it, so before any
                // setAudioTrack call every group reports "no" even though the player chose one.
                String selected = override == null ? "no" : "yes";
                res.add(new TrackInfo(i, title, selected));
            }
        }
        return res;
    }

    @Override
    public List<TrackInfo> getSubtitleTracks() {
        final List<TrackInfo> res = new ArrayList<>();
        //[1] - audio
        //[2] - text
        if (trackSelector == null) return res;
        final MappingTrackSelector.MappedTrackInfo selectorRes = trackSelector.getCurrentMappedTrackInfo();

        if (selectorRes == null) return res;
        // Same listing as getAudioTracks but for renderer index 2, the text groups.
        final TrackGroupArray groups = selectorRes.getTrackGroups(2);

        if (groups.length > 0) {
            final DefaultTrackSelector.Parameters query = trackSelector.getParameters();
            for (int i = 0; i < groups.length; i++) {
                final TrackGroup fmt = groups.get(i);
                String title = fmt.getFormat(0).language;
                if ((title == null) || title.isEmpty()) {
                    title = TextHelper.concatInt("unk", i);
                }
                boolean isOverriden = query.overrides.get(fmt) != null;
                TrackSelectionOverride override = null;
                if (isOverriden) {
                    override = query.overrides.get(fmt);
                    if (override != null)
                        override.trackIndices.toString();
                }
                String selected = override == null ? "no" : "yes";
                res.add(new TrackInfo(i, title, selected));
            }
        }
        return res;
    }

    @Override
    public void setAudioTrack(int idx) {
        if (trackSelector == null) return;
        final MappingTrackSelector.MappedTrackInfo selectorRes = trackSelector.getCurrentMappedTrackInfo();
        if (selectorRes == null) return;
        final TrackGroupArray groups = selectorRes.getTrackGroups(1);
        // An index beyond the mapped groups is ignored rather than thrown.
        if (idx >= groups.length) return;

        final TrackGroup track = groups.get(idx);
        // Forces track 0 inside the chosen group, not the best-matching format.
        final TrackSelectionOverride override = new TrackSelectionOverride(track,
                0);

        final DefaultTrackSelector.Parameters p = trackSelector.getParameters();
        final DefaultTrackSelector.Parameters.Builder sel =
                p.buildUpon();
        // Dropping earlier overrides of the same track type leaves only the new group forced, so
        // at most one audio group reports "yes" afterwards.
        sel.clearOverridesOfType(override.mediaTrackGroup.type);

        sel.addOverride(
                override);
        // Applying the new parameters makes the player reselect tracks with the override in place.
        trackSelector.setParameters(sel);
    }

    @Override
    public void setSubtitleTrack(int idx) {
        if (trackSelector == null) return;
        final MappingTrackSelector.MappedTrackInfo selectorRes = trackSelector.getCurrentMappedTrackInfo();

        if (selectorRes == null) return;
        final TrackGroupArray groups = selectorRes.getTrackGroups(2);

        if (idx >= groups.length) return;

        // a negative index hides the subtitles
        if (idx < 0) {
            // Hiding leaves the text override and the player's cue output untouched; onCues reads
            // this flag and stops passing cues to the view.
            subtitlesHidden = true;
            subtitleView.setVisibility(View.INVISIBLE);
        } else {
            subtitlesHidden = false;
            subtitleView.setVisibility(View.VISIBLE);
            final TrackGroup track = groups.get(idx);
            final TrackSelectionOverride override = new TrackSelectionOverride(track,
                    0);

            final DefaultTrackSelector.Parameters p = trackSelector.getParameters();
            final DefaultTrackSelector.Parameters.Builder sel =
                    p.buildUpon();
            // As in setAudioTrack, the previous text override is removed before the new one is
            // added.
            sel.clearOverridesOfType(override.mediaTrackGroup.type);

            sel.addOverride(
                    override);
            trackSelector.setParameters(sel);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public class PlayerListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Only the ready and ended states produce messages; idle and buffering changes are
            // ignored.
            switch (playbackState) {
                case 3: // ready
                    handler.sendEmptyMessage(102);
                    break;
                case 4: // ended
                    handler.sendEmptyMessage(107);
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException e) {
            e.getLocalizedMessage();
            // Playback errors end in the same message, 103, as a failure inside start.
            handler.sendEmptyMessage(103);
        }

        @Override
        public void onCues(CueGroup cueGroup) {
            // While subtitles are hidden, new cues are dropped instead of queued, so the view
            // keeps whatever it last showed until subtitles are shown again and the next cues
            // arrive.
            if ((subtitleView != null) && (!subtitlesHidden)) {
                subtitleView.setCues(cueGroup.cues);
            }
        }
    }

    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            handler.sendEmptyMessage(100);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            handler.sendEmptyMessage(101);
        }
    }
}
