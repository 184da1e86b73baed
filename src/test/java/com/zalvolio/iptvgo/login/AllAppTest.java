/*
 * Logs in with the demo account, turns on the "showapps" preference and registers one launcher
 * activity with the package manager, then waits until Home holds three products and the start time
 * is set. Opening the apps screen from Home then gives four entries: the three products in order,
 * followed by the installed launcher app. Clicking each grid item in turn and taking the started
 * intent checks which activity each entry opens and the extras it carries.
 */
package com.zalvolio.iptvgo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.torranex.activity.MtvHomeActivity;
import com.zalvetor.activity.VodHomeActivity;
import com.zalvetor.activity.VodTypeGridActivity;
import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.AllAppActivity;
import com.zalvolio.iptvgo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import device.Device;

/** The apps screen lists the channel list's products, and the launcher apps when "showapps" is on. */
@RunWith(RobolectricTestRunner.class)
public class AllAppTest {
    @Test
    public void productsOpenTheirSectionAndInstalledAppsAreLaunched() {
        HomeActivity home = Flow.home("demo", "1234");
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the apps screen opened later already reads "showapps" as true.
        home.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("showapps", true).apply();
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Main";
        player.activityInfo.applicationInfo = new ApplicationInfo();
        player.activityInfo.applicationInfo.packageName = "com.example.player";
        player.nonLocalizedLabel = "Player";
        // Registered for a MAIN / LAUNCHER intent; the fourth entry, labelled from
        // nonLocalizedLabel as "Player", comes from this resolve info.
        Shadows.shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), player);
        // The three products become the first three entries below, so the list is read only after
        // they have loaded.
        assertTrue(Flow.until(() -> home.vodProducts.size() == 3 && app.data.AppConfig.startTime > 0, 5000));

        home.findViewById(R.id.iv_app).performClick();
        AllAppActivity apps = (AllAppActivity) Device.next(home);
        assertEquals(4, apps.appList.size());
        assertEquals("Films", apps.appList.get(0).label);
        assertEquals("Classics", apps.appList.get(1).label);
        assertEquals("Karaoke", apps.appList.get(2).label);
        assertEquals("Player", apps.appList.get(3).label);

        RecyclerView grid = apps.findViewById(R.id.rv_package);
        Intent[] opened = new Intent[4];
        // getNextStartedActivity consumes each intent, so opened[i] is the one started by the i-th
        // click and not an earlier one.
        for (int i = 0; i < 4; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            opened[i] = Shadows.shadowOf(apps).getNextStartedActivity();
        }
        assertEquals(VodHomeActivity.class.getName(), opened[0].getComponent().getClassName());
        // The two section products differ by extras: the first carries type 1 with a DB source and
        // root URL, the second type 0.
        assertEquals(1, opened[0].getIntExtra("PRODUCT_TYPE", 0));
        assertEquals("hwkdb", opened[0].getStringExtra("DB_SOURCE"));
        assertEquals("/futv/hwk/home.xml", opened[0].getStringExtra("ROOT_URL"));
        assertEquals(VodTypeGridActivity.class.getName(), opened[1].getComponent().getClassName());
        assertEquals(0, opened[1].getIntExtra("PRODUCT_TYPE", -1));
        assertEquals(MtvHomeActivity.class.getName(), opened[2].getComponent().getClassName());
        assertEquals(new ComponentName("com.example.player", "com.example.player.Main"), opened[3].getComponent());
    }
}
