package com.zalvolio.iptvgo.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import device.Device;

/** The steps a person takes at the start of the app, as the tests of this package use them. */
final class Flow {
    /** Runs the device until the condition holds (or the time is up). */
    static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Device.idle(50);
        return condition.getAsBoolean();
    }

    /** The intent the activity started next, waiting for it; not consumed. */
    static Intent started(Activity from, long millis) {
        until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, millis);
        return Shadows.shadowOf(from).peekNextStartedActivity();
    }

    /** Types the account at the launcher's login screen and presses the login button. */
    static LoginActivity type(String name, String pass) {
        LoginActivity login = (LoginActivity) Device.launch();
        ((TextView) login.findViewById(R.id.et_account)).setText(name);
        ((TextView) login.findViewById(R.id.et_password)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in from the launcher and opens the Home screen the login starts. */
    static HomeActivity home(String name, String pass) {
        // the box allows this app to install its updates, so Home's menu is not held back by the permission dialog
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        LoginActivity login = type(name, pass);
        started(login, 10000);
        return (HomeActivity) Device.next(login);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
