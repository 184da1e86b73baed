package com.torranex.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.AllAppActivity;
import com.zalvolio.iptvgo.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.songdata.SongState;
import device.Device;

/**
 * The steps a person takes to the karaoke screens (launcher, login demo/1234, Home, apps, "igeba"), with the
 * device's part Android does: an activity covered by the next one is paused and stopped, and every screen is
 * closed at the end of a test (so the remote server's port and EventBus are free for the next one).
 */
final class Ktv {
    static final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Device.idle(50);
        return condition.getAsBoolean();
    }

    /** Starts what the activity asked for with startActivity (waiting for it), covering the activity. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 10000);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        for (ActivityController<? extends Activity> c : open)
            if (c.get() == from)
                c.pause().stop();
        try {
            ActivityController<T> controller = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            open.add(controller);
            Device.show(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to the covered activity: the top one is destroyed, the one under it shown again. */
    static void back() {
        open.remove(open.size() - 1).pause().stop().destroy();
        ActivityController<? extends Activity> under = open.get(open.size() - 1);
        under.restart().resume();
        Device.show(under.get());
    }

    static void closeAll() {
        for (int i = open.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = open.get(i);
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        }
        open.clear();
    }

    /** From the launcher to the karaoke home screen. */
    static MtvHomeActivity home() {
        return home("demo", "1234");
    }

    static MtvHomeActivity home(String name, String pass) {
        Activity login = Device.launch();
        ((TextView) login.findViewById(R.id.et_account)).setText(name);
        ((TextView) login.findViewById(R.id.et_password)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
        HomeActivity home = next(login);
        until(() -> home.vodProducts.size() == 2, 10000);
        home.findViewById(R.id.iv_app).performClick();
        AllAppActivity apps = next(home);
        RecyclerView grid = apps.findViewById(R.id.rv_package);
        for (int i = 0; i < apps.appList.size(); i++)
            if (apps.appList.get(i).intent != null
                    && apps.appList.get(i).intent.getComponent().getClassName().equals(MtvHomeActivity.class.getName()))
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        MtvHomeActivity mtv = next(apps);
        until(() -> !SongState.areas.isEmpty() && mtv.httpServer.ready, 5000);
        return mtv;
    }

    /** Queues the two songs of the singer 邓丽君 from the singer screens and opens the queue screen. */
    static MtvPlaylistActivity queueTwo(MtvHomeActivity home) {
        click(home, R.id.rv_entry, 2, false);
        MtvSearchSingerActivity singers = next(home);
        until(() -> singers.singerList.size() == 2, 5000);
        click(singers, R.id.rv_singer, 1, false);
        MtvSearchSingerSongActivity songs = next(singers);
        until(() -> songs.songList.size() == 2, 5000);
        click(songs, R.id.rv_singer_song, 0, false);
        click(songs, R.id.rv_singer_song, 1, false);
        songs.findViewById(R.id.vg_playlist).performClick();
        return next(songs);
    }

    /** Clicks the item view's focusable part at the adapter position of a list. */
    static void click(Activity activity, int listId, int position, boolean longPress) {
        RecyclerView list = activity.findViewById(listId);
        Device.show(activity);
        android.view.View item = list.findViewHolderForAdapterPosition(position).itemView;
        android.view.View target = item.findViewById(R.id.sub_root) != null && item.findViewById(R.id.sub_root).isClickable()
                ? item.findViewById(R.id.sub_root) : item.findViewById(R.id.root);
        if (longPress)
            target.performLongClick();
        else
            target.performClick();
        Device.idle();
    }

    /** Types the keys (A-Z, 0-9) on a search screen's keyboard. */
    static void type(Activity activity, String keys) {
        boolean player = activity instanceof MtvPlayActivity;
        for (char c : keys.toCharArray()) {
            int index = Character.isDigit(c) ? 26 + (c - '0') : c - 'A';
            click(activity, R.id.rv_keyboard, player ? index : index + 2, false);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
