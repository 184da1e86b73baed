package com.zalvetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import device.Device;

/** Steps of a person using VOD section 2 from the app's start (stand-in account demo/1234). */
final class VodSteps {
    private VodSteps() {
    }

    /** Login (the saved account logs in by itself), Home, Apps, then the product named so. */
    static Activity product(String name) {
        return product("demo", "1234", name);
    }

    static Activity product(String account, String password, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("name", account).putString("pass", password).commit();
        // the box allows this app to install its updates (Home asks for it before opening anything)
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Activity login = Device.launch();
        HomeActivity home = (HomeActivity) next(login);
        until(() -> !home.vodProducts.isEmpty());
        // Home answers "authorising" until its licence check is done; a person presses again
        until(() -> {
            home.findViewById(R.id.iv_app).performClick();
            return Shadows.shadowOf(home).peekNextStartedActivity() != null;
        });
        Activity apps = next(home);
        click(apps, name);
        return next(apps);
    }

    /** Waits for the activity the given one starts, and shows it. */
    static Activity next(Activity from) {
        for (int i = 0; i < 300; i++) {
            Activity started = Device.next(from);
            if (started != null)
                return started;
            tick();
        }
        throw new AssertionError("nothing started from " + from.getClass().getSimpleName() + ": " + Device.texts(from));
    }

    /** Builds the activity the given one asked for (its own intent) under a controller, to pause it later. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            intent = Shadows.shadowOf(from).getNextStartedActivity();
            if (intent == null)
                tick();
        }
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("not started: " + cls.getSimpleName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        Device.show(controller.get());
        return controller;
    }

    /** Presses the dialog's button (DialogInterface.BUTTON_POSITIVE / NEGATIVE). */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Device.idle();
    }

    /** Presses a remote's key into the screen's window: a key that no view and not the activity takes moves the focus. */
    static void press(Activity activity, int keyCode) {
        ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
        if (!activity.hasWindowFocus())  // the screen in front has the input focus (Robolectric gives it none)
            Shadow.<ShadowViewRootImpl>extract(window).callWindowFocusChanged(true);
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Device.idle();
    }

    /** Lets 20 ms pass, for background threads (real time) and for delayed tasks (the looper's clock). */
    static void tick() {
        Device.idle(20);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (background loads post their results). */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean())
                return;
            tick();
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the screen shows the text. */
    static void shows(Activity activity, String text) {
        until(() -> {
            Device.show(activity);
            return Device.texts(activity).contains(text);
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks what shows the text, as a remote's OK on it does. */
    static void click(Activity activity, String text) {
        find(activity, text).performClick();
        Device.idle();
    }

    static void longClick(Activity activity, String text) {
        find(activity, text).performLongClick();
        Device.idle();
    }

    private static View find(Activity activity, String text) {
        shows(activity, text);
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View)
                    target = (View) target.getParent();
                return target;
            }
        }
        throw new AssertionError(text);
    }

    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++)
            if (all.get(i) instanceof ViewGroup)
                for (int c = 0; c < ((ViewGroup) all.get(i)).getChildCount(); c++)
                    all.add(((ViewGroup) all.get(i)).getChildAt(c));
        return all;
    }
}
