package app.player;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;

import device.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The way to the players from the app's start: log in with the chosen decoder, open screens, press keys. */
class Screens {
    /** Logs in as the stand-in's demo account with "decodeindex" set, and returns Home once it is authorised. */
    static Activity home(int decoder) {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("name", "demo").putString("pass", "1234").putString("decodeindex", String.valueOf(decoder)).commit();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Activity a = Device.launch();
        for (int i = 0; i < 100 && !(a instanceof HomeActivity); i++) {
            Device.idle(100);
            Activity next = Device.next(a);
            if (next != null) a = next;
        }
        assertTrue(a instanceof HomeActivity);
        return a;
    }

    /** Clicks the view until the screen starts another (Home waits for its authorisation first). */
    static Activity open(Activity a, int id) {
        for (int i = 0; i < 100; i++) {
            a.findViewById(id).performClick();
            Device.idle(50);
            Activity next = Device.next(a);
            if (next != null) return next;
        }
        throw new AssertionError("nothing opened from " + a.getClass().getSimpleName());
    }

    /** Clicks the given view of the list's first row once the list has rows; returns the screen it opens. */
    static Activity pick(Activity a, int list, int view) {
        RecyclerView rv = a.findViewById(list);
        for (int i = 0; i < 100 && rv.getChildCount() == 0; i++) {
            Device.idle(20);
            advance(100);
            Device.show(a);
        }
        rv.getChildAt(0).findViewById(view).performClick();
        Activity next = Device.next(a);
        assertNotNull(next);
        return next;
    }

    /** Waits until the screen has a player that reported ready (the screen then hides its buffering panel). */
    static PlayerController ready(Activity a) {
        for (int i = 0; i < 200 && a.findViewById(R.id.panel_speed).getVisibility() == View.VISIBLE; i++) {
            Device.idle(20);
        }
        assertTrue("ready", a.findViewById(R.id.panel_speed).getVisibility() != View.VISIBLE);
        return field(a, "player");
    }

    /** A remote key press (down and up), then the screen's key timers run. */
    static void press(Activity a, int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        advance(400);
    }

    /** Moves the device clock on (the screens' timers and the engines' playback clocks). */
    static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The URL the screen handed its player. */
    static String source(PlayerController p) {
        return p instanceof AndroidMediaPlayer ? ((AndroidMediaPlayer) p).dataSource : p instanceof MpvPlayer ? ((MpvPlayer) p).sourceUrl
                : p instanceof ExoVideoPlayer ? ((ExoVideoPlayer) p).url : ((VlcPlayer) p).dataSource;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
