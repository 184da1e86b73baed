package vlc;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.videolan.libvlc.LibVLC;

import java.util.List;

/**
 * STAND-IN (Robolectric shadow) for org.videolan.libvlc.LibVLC of libvlc-all: the real constructor
 * loads libvlc's native libraries and exits the process when they are missing, as they are here.
 * The stand-in instance only carries the context; playing is done by ShadowVlcMediaPlayer.
 */
@Implements(value = LibVLC.class, isInAndroidSdk = false)
public class ShadowLibVLC {
    @Implementation
    protected void __constructor__(Context context, List<String> options) {
    }
}
