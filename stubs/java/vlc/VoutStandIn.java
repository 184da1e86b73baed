/*
 * Draws nothing: the view and surface setters are ignored, and attachViews reports the surfaces as
 * created and a fixed 1280x720 layout at once, whatever the views or the video are.
 */
package vlc;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for libvlc's video output window (AWindow behind MediaPlayer.getVLCVout()): keeps the
 * views it is given and, on attachViews, reports the surfaces created and the video layout.
 */
public class VoutStandIn implements IVLCVout {
    private final List<Callback> callbacks = new ArrayList<>();
    private boolean attached;
    public int width;
    public int height;

    @Override public void setVideoView(SurfaceView view) { }
    @Override public void setVideoView(TextureView view) { }
    @Override public void setVideoSurface(Surface surface, SurfaceHolder holder) { }
    @Override public void setVideoSurface(SurfaceTexture texture) { }
    @Override public void setSubtitlesView(SurfaceView view) { }
    @Override public void setSubtitlesView(TextureView view) { }
    @Override public void setSubtitlesSurface(Surface surface, SurfaceHolder holder) { }
    @Override public void setSubtitlesSurface(SurfaceTexture texture) { }
    @Override public void sendMouseEvent(int action, int button, int x, int y) { }
    @Override public void addCallback(Callback callback) { callbacks.add(callback); }
    @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
    @Override public boolean areViewsAttached() { return attached; }
    @Override public void attachViews() { attachViews(null); }

    @Override
    public void attachViews(OnNewVideoLayoutListener listener) {
        attached = true;
        for (Callback c : new ArrayList<>(callbacks)) c.onSurfacesCreated(this);
        if (listener != null) listener.onNewVideoLayout(this, 1280, 720, 1280, 720, 1, 1);
    }

    @Override
    public void detachViews() {
        if (!attached) return;
        attached = false;
        for (Callback c : new ArrayList<>(callbacks)) c.onSurfacesDestroyed(this);
    }

    @Override
    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
