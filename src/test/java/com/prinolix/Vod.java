package com.prinolix;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prinolix.activity.CategoryActivity;
import com.prinolix.activity.DetailActivity;
import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;

import app.data.AppConfig;
import device.Device;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Steps of the VOD-1 tests: the app from its start (login demo/1234, Home, iv_vod) on the stand-in, and
 * a clock that moves while the app's background threads answer.
 */
final class Vod {
    private Vod() {
    }

    /** LoginActivity -> Home -> iv_vod: the category screen with its first category shown. */
    static CategoryActivity open() {
        Activity login = Device.launch();
        ((EditText) login.findViewById(R.id.et_account)).setText("demo");
        ((EditText) login.findViewById(R.id.et_password)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();
        until(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = (HomeActivity) Device.next(login);
        until(() -> AppConfig.startTime != 0L);
        home.findViewById(R.id.iv_vod).performClick();
        CategoryActivity category = (CategoryActivity) Device.next(home);
        until(() -> !category.briefs.isEmpty());
        return category;
    }

    /** Series -> City Stories: its detail screen, once its episodes are loaded. */
    static DetailActivity cityStories(CategoryActivity category) {
        click(category, category.categoryList, 1, R.id.tv_content);
        until(() -> !category.briefs.isEmpty() && category.briefs.get(0).name.equals("City Stories"));
        click(category, category.briefList, 0, R.id.vg_name);
        DetailActivity detail = (DetailActivity) next(category);
        until(() -> detail.playItem != null);
        return detail;
    }

    /** Starts what the activity started, once it did. */
    static Activity next(Activity from) {
        until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return Device.next(from);
    }

    /** Moves the main looper's clock by exactly the given time, letting the background threads run meanwhile. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs until the condition holds (at most 20 s). */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean())
            run(20);
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Focuses and clicks (OK on a remote) the clickable view of a list's row. */
    static void click(Activity activity, RecyclerView list, int position, int id) {
        Device.show(activity);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View view = id == 0 ? holder.itemView : holder.itemView.findViewById(id);
        view.requestFocus();
        view.performClick();
    }

    static boolean key(Activity activity, int code) {
        boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return down;
    }

    static Intent started(Activity from) {
        return Shadows.shadowOf(from).peekNextStartedActivity();
    }
}
