package com.zalvolio.iptvgo.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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

    /** Lets the given time pass on the main looper's clock (the remote's timers: digit entry, hide delays). */
    static void later(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in at the launcher with a catalogue account and opens Home. */
    static HomeActivity home(String name, String pass) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        return login((LoginActivity) Device.launch(), name, pass);
    }

    /** Home's login icon, "Log in again", and a login with another account on the login screen that opens. */
    static HomeActivity relogin(HomeActivity home, String name, String pass) {
        home.findViewById(R.id.iv_login).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        return login((LoginActivity) Device.next(home), name, pass);
    }

    private static HomeActivity login(LoginActivity login, String name, String pass) {
        ((TextView) login.findViewById(R.id.et_account)).setText(name);
        ((TextView) login.findViewById(R.id.et_password)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
        until(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 10000);
        return (HomeActivity) Device.next(login);
    }

    /** Cancels the newer version that the stand-in offers kids (shown at once, or at a menu click). */
    static HomeActivity declineUpdate(HomeActivity home) {
        until(() -> (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) || home.updateInfo != null, 5000);
        if (home.updateInfo != null)
            home.findViewById(R.id.iv_setting).performClick();
        Device.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        return home;
    }

    /** Clicks a view of the activity and starts (and shows) the activity it asks for. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 3000);
        return Device.next(from);
    }

    /** Starts, as the device does, the activity the given one asked for; the controller lets a test end it. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = started(from, 3000);
        // as Device.start does: the loopback streams' media
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        Device.show(controller.get());
        return controller;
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
