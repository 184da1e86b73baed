package com.zalvolio.iptvgo.live;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import device.Device;

/** The steps a viewer takes from the app's start to the live screens, as the tests of this package use them. */
final class Live {
    static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Device.idle(50);
        return condition.getAsBoolean();
    }

    /** Logs in at the launcher with a catalogue account and opens Home. */
    static HomeActivity home(String name, String pass) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        LoginActivity login = (LoginActivity) Device.launch();
        ((TextView) login.findViewById(R.id.et_account)).setText(name);
        ((TextView) login.findViewById(R.id.et_password)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
        until(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 10000);
        return (HomeActivity) Device.next(login);
    }

    /** Clicks a view of the activity and starts (and shows) the activity it asks for. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 3000);
        return Device.next(from);
    }

    /** The intent the activity started next (waiting for it), consumed. */
    static Intent started(Activity from, long millis) {
        until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, millis);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** A press of a key on the remote: down, then up. */
    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Device.idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
