package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.SubtitleView;

import app.text.TextHelper;

import c.h.b.g_2;
import c.p.a.a1;
import c.p.a.b1;
import c.p.a.c0;
import c.p.a.j1;
import c.p.a.m0;
import c.p.a.q0;
import c.p.a.z0;
import c.p.c.m;
import c.p.e.g1;
import c.p.e.h_2;
import c.p.e.k1;
import c.p.e.l1;
import c.p.e.v2.c1;
import c.p.e.x2.o;
import c.p.e.x2.q;
import c.p.e.x2.v;
import c.p.e.y2.k;
import c.p.e.z1;

import d.d.b.b.j0;
import d.d.b.b.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Drives the player behind PlayerController and reports to the handler by message code: 100
 * surface created, 101 surface destroyed, 102 ready, 103 error from start or playback, 107 ended.
 */
public class ExoVideoPlayer implements PlayerController {
    public final Handler handler;
    public final SubtitleView subtitleView;

    public c.p.e.x2.q trackSelector;
    public String url;
    public k1 player;
    public boolean subtitlesHidden;
    public boolean playing;

    public ExoVideoPlayer(final Context context, final SurfaceView surfaceView, SubtitleView subtitleView, final Handler handler) {
        this.handler = handler;
        this.subtitleView = subtitleView;

        surfaceView.getHolder().addCallback(new SurfaceCallback());
        trackSelector = new c.p.e.x2.q(context, new o.b_2());

        // buffer durations: min 6000 ms, max 10000 ms, playback 2500 ms, after rebuffer 5000 ms
        g_2.s(true);
        g1.j(2500, 0, "bufferForPlaybackMs", "0");
        g1.j(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
        g1.j(6000, 2500, "minBufferMs", "bufferForPlaybackMs");
        g1.j(6000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        g1.j(10000, 6000, "maxBufferMs", "minBufferMs");
        g_2.s(true);
        final k allocator = new k(true, 65536);
        // These four durations repeat the values checked above; change both places together.
        final g1 loadControl = new g1(allocator, 6000, 10000, 2500, 5000, -1, false, 0, false);

        // e and f are assigned while t is still false; t is set only after both, just before the
        // player is built.
        k1.b_2 bld = new k1.b_2(context);
        g_2.s(!bld.t);
        Objects.requireNonNull(trackSelector);
        bld.e = new h_2(trackSelector);
        g_2.s(!bld.t);
        bld.f = new c.p.e.c_2(loadControl);
        g_2.s(!bld.t);
        bld.t = true;
        final l1 playerImpl = new l1(bld, null);
        player = playerImpl;
        playerImpl.l.a(new PlayerListener());
        playerImpl.T();

        if (surfaceView instanceof c.p.e.a3.v.k) {
            playerImpl.I();
            playerImpl.P = (c.p.e.a3.v.k) surfaceView;
            z1 message = playerImpl.w(playerImpl.w_2);
            message.f(10000);
            message.e(playerImpl.P);
            message.d();
            playerImpl.P.c_4.add(playerImpl.v);
            playerImpl.O(playerImpl.P.getVideoSurface());
            playerImpl.L(surfaceView.getHolder());
        } else {
            SurfaceHolder holder = surfaceView.getHolder();
            playerImpl.T();
            if (holder == null) {
                playerImpl.T();
                playerImpl.I();
                playerImpl.O(null);
                playerImpl.F(0, 0);
            } else {
                playerImpl.I();
                playerImpl.Q = true;
                playerImpl.O = holder;
                holder.addCallback(playerImpl.v);
                Surface surface = holder.getSurface();
                // A surface that is null or not yet valid is handed over as null with a 0 by 0
                // size.
                if (surface != null && surface.isValid()) {
                    playerImpl.O(surface);
                    Rect surfaceFrame = holder.getSurfaceFrame();
                    playerImpl.F(surfaceFrame.width(), surfaceFrame.height());
                } else {
                    playerImpl.O(null);
                    playerImpl.F(0, 0);
                }
            }
        }
        ((l1) player).M(true);
        // subtitleView may be null here; the cue listener checks for null as well.
        if (subtitleView != null) {
            subtitleView.a();
            subtitleView.b();
        }
    }

    @Override
    public void setSource(String url) {
        // Only stores the address; start() reads it, and with none set start fails inside its try
        // and sends 103.
        this.url = url;
    }

    @Override
    public void start() {
        try {
            final q0 mediaItem = q0.a(url);
            // local addresses are played directly, everything else as HLS
            if (url.startsWith("http://127.0.0.1") || url.startsWith("http://192.168")) {
                ((c0) player).t(mediaItem);
            } else {
                final m.b_2 dataSourceFactory = new m.b_2();
                dataSourceFactory.e = true;
                final HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaItem);
                ((l1) player).T();
                List mediaSources = Collections.singletonList(mediaSource);
                ((l1) player).T();
                ((l1) player).K(mediaSources, true);
            }
            ((l1) player).G();
        } catch (Exception e) {
            e.printStackTrace();
            // Uses the same code as a playback error, so the handler treats a failed start and a
            // failed stream alike.
            handler.sendEmptyMessage(103);
        }
    }

    @Override
    public void release() {
       // release leaves playing unchanged.
       try {
            ((l1) player).H();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            ((l1) player).T();
            ((l1) player).y.e(((l1) player).e(), 1);
            ((l1) player).P(null);
            new c.p.a.q1.c_2((List) j0.g, ((l1) player).b0_2.r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // playing mirrors the last call made, not the player's actual state, and is set even when
        // the call above threw.
        playing = false;
    }

    @Override
    public void pause() {
        try {
            ((l1) player).M(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same rule as in stop: set even if the call failed.
        playing = false;
    }

    @Override
    public void resume() {
        try {
            ((l1) player).M(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same rule as in stop: set even if the call failed.
        playing = true;
    }

    @Override
    public void seekTo(int pos) {
       // The int position caps seeks at 2147483647 ms, about 24.8 days, although positions are
       // read back as long.
       try {
            ((c0) player).s(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getTimePos() {
        // 0 is also returned on failure, so callers cannot tell a failed read from the start of
        // the stream.
        long pos = 0;
        try {
            pos = ((l1) player).getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    @Override
    public long getDuration() {
        // As with the position, 0 stands for both a failed read and a zero value.
        long dur = 0;
        try {
            dur = ((l1) player).A();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dur;
    }

    @Override
    public int getVideoWidth() {
        try {
            ((l1) player).T();
            final m0 vFormat = ((l1) player).K;
            if (vFormat != null) {
                return vFormat.s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 means no video format is known yet or the read failed.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        try {
            ((l1) player).T();
            final m0 vFormat = ((l1) player).K;
            if (vFormat != null) {
                return vFormat.t;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void setSpeed(float speed) {
        try {
            ((l1) player).T();
            // Only the speed changes; the second value is copied from the player's current
            // parameters.
            final a1 playbackParameters = new a1(speed, ((l1) player).b0_2.n.d);
            ((l1) player).N(playbackParameters);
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
        final v.a_2 selectorRes = trackSelector.c_4;

        if (selectorRes == null) return res;
        final c1 groups = selectorRes.c[1];

        if (groups.c_4 > 0) {
            final c.p.a.l1 query = trackSelector.j();
            final int selectionOverrideInt = query.A.size();
            for (int i = 0; i < groups.c_4; i++) {
                final j1 fmt = groups.a(i);
                String codec = fmt.d;
                String title = fmt.f[0].e;
                if ((title == null) || title.isEmpty()) {
                    title = TextHelper.concatInt("unk", i);
                }
                // "yes" means an explicit override exists for this group; a track the selector
                // picked on its own still reports "no".
                boolean isOverriden = query.A.get(fmt) != null;
                c.p.a.k1 override = null;
                if (isOverriden) {
                    override = query.A.get(fmt);
                    if (override != null)
                        override.d_4.toString();
                }
                String selected = override == null ? "no" : "yes";
                // The index is the group position, the same value setAudioTrack and
                // setSubtitleTrack take.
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
        final v.a_2 selectorRes = trackSelector.c_4;

        if (selectorRes == null) return res;
        final c1 groups = selectorRes.c[2];

        if (groups.c_4 > 0) {
            final c.p.a.l1 query = trackSelector.j();
            final int selectionOverrideInt = query.A.size();
            for (int i = 0; i < groups.c_4; i++) {
                final j1 fmt = groups.a(i);
                String codec = fmt.d;
                String title = fmt.f[0].e;
                if ((title == null) || title.isEmpty()) {
                    title = TextHelper.concatInt("unk", i);
                }
                boolean isOverriden = query.A.get(fmt) != null;
                c.p.a.k1 override = null;
                if (isOverriden) {
                    override = query.A.get(fmt);
                    if (override != null)
                        override.d_4.toString();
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
        final v.a_2 selectorRes = trackSelector.c_4;
        if (selectorRes == null) return;
        final c1 groups = selectorRes.c[1];
        if (idx >= groups.c_4) return;

        final j1 track = groups.d_4.get(idx);
        final c.p.a.k1 override = new c.p.a.k1(track,
                s.p(0));

        final q.d_2 p = trackSelector.j();
        final q.d_2.a_2 sel =
                new q.d_2.a_2(p, null);
        sel.a(override.c_4.e);

        // Keyed by track group, the same key the track listings use to look up overrides.
        sel.y.put(
                override.c_4,
                override);
        trackSelector.o(sel);
    }

    @Override
    public void setSubtitleTrack(int idx) {
        if (trackSelector == null) return;
        final v.a_2 selectorRes = trackSelector.c_4;

        if (selectorRes == null) return;
        final c1 groups = selectorRes.c[2];

        // The range check runs before the hide branch, so with no selector result a negative idx
        // returns early and the subtitles stay visible.
        if (idx >= groups.c_4) return;

        // a negative index hides the subtitles
        if (idx < 0) {
            // Hiding only makes the view invisible and drops incoming cues; the text track
            // selection is left as it was.
            subtitlesHidden = true;
            subtitleView.setVisibility(View.INVISIBLE);
        } else {
            subtitlesHidden = false;
            subtitleView.setVisibility(View.VISIBLE);
            final j1 track = groups.d_4.get(idx);
            final c.p.a.k1 override = new c.p.a.k1(track,
                    s.p(0));

            final q.d_2 p = trackSelector.j();
            final q.d_2.a_2 sel =
                    new q.d_2.a_2(p, null);
            sel.a(override.c_4.e);

            sel.y.put(
                    override.c_4,
                    override);
            trackSelector.o(sel);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public class PlayerListener implements b1.d_2 {
        @Override
        public void M(int playbackState) {
            // Other states send nothing.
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
        public void X(z0 e) {
            e.getLocalizedMessage();
            handler.sendEmptyMessage(103);
        }

        @Override
        public void e(c.p.a.q1.c_2 cueGroup) {
            // Cues that arrive while hidden are discarded, so after showing again the view stays
            // empty until the next cue group arrives.
            if ((subtitleView != null) && (!subtitlesHidden)) {
                subtitleView.setCues(cueGroup.c_4);
            }
        }
    }

    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Only creation and destruction are reported; size changes are ignored.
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
