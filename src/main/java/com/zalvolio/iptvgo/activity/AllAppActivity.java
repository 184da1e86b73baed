/*
 * Builds a launcher grid from two sources: product entries passed in the VOD_PRODUCT extra and,
 * when the showapps preference is set, the launcher activities installed on the device other than
 * this app's own. Each becomes an AppItem with a label, an icon and the Intent to start, product
 * entries first in extra order, then installed apps. The column count comes from orientation and
 * screen density and is given both to the GridLayoutManager and to the adapter, whose clicks go to
 * AllAppListener.
 */
package com.zalvolio.iptvgo.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torranex.activity.MtvHomeActivity;
import com.zalvetor.activity.VodHomeActivity;
import com.zalvetor.activity.VodTypeGridActivity;
import com.zalvolio.iptvgo.R;

import app.task.AllAppListener;
import app.task.BaseLocaleActivity;
import app.ui.list.AppPackageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllAppActivity extends BaseLocaleActivity {
    /**
     * One grid cell. Product entries keep packageName and className as empty strings; only
     * installed apps fill them.
     */
    public static class AppItem {
        public String packageName = "";       //包名
        public String label = "";             //标签
        public String className = "";         //所在类
        public Drawable icon = null;          //icon
        public Intent intent = null;          //启动intent
    }

    public final List<AppItem> appList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_app);

        // The extra must be a serializable list of maps; each map's source is compared with equals
        // so it must not be null, and icon is a path relative to getFilesDir().
        List<Map<String, Object>> apps = (List<Map<String, Object>>) getIntent().getExtras().getSerializable("VOD_PRODUCT");
        for (Map<String, Object> data : apps) {
            String iconPath = (String) data.get("icon");
            String source = (String) data.get("source");
            AppItem item = new AppItem();
            item.icon = Drawable.createFromPath(new File(this.getFilesDir(), iconPath).getAbsolutePath());
            item.label = (String) data.get("name");
            // Only "hwk", "cr" and "igeba" get an intent. Any other source adds an item whose intent
            // is null.
            if (source.equals("hwk")) {
                item.intent = new Intent(this, VodHomeActivity.class);
                item.intent.putExtra("PRODUCT_TYPE", 1);
                // hwk and cr both pass the map's db and addr as DB_SOURCE and ROOT_URL; they
                // differ in PRODUCT_TYPE (1 against 0) and target activity, and cr also asks for
                // the side panel at navigator index 0.
                item.intent.putExtra("DB_SOURCE", (String) data.get("db"));
                item.intent.putExtra("ROOT_URL", (String) data.get("addr"));
            } else if (source.equals("cr")) {
                item.intent = new Intent(this, VodTypeGridActivity.class);
                item.intent.putExtra("PRODUCT_TYPE", 0);
                item.intent.putExtra("DB_SOURCE", (String) data.get("db"));
                item.intent.putExtra("ROOT_URL", (String) data.get("addr"));
                item.intent.putExtra("SHOW_SIDE_PANEL", true);
                item.intent.putExtra("NAVIGATOR_INDEX", 0);
            } else if (source.equals("igeba")) {
                item.intent = new Intent(this, MtvHomeActivity.class);
            }
            appList.add(item);
        }
        boolean isShowApps = this.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("showapps", false);
        if (isShowApps) {
            PackageManager pManager = this.getPackageManager();
            List<ResolveInfo> appInfos;
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            appInfos = pManager.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo info : appInfos) {
                // Skips this app's own launcher entry, compared without regard to case.
                if (info.activityInfo.packageName.equalsIgnoreCase("com.zalvolio.iptvgo"))
                    continue;
                AppItem item = new AppItem();
                item.packageName = info.activityInfo.packageName;
                item.label = info.loadLabel(pManager).toString();
                item.className = info.activityInfo.name;
                item.icon = info.loadIcon(pManager);
                // Explicit component intent; FLAG_ACTIVITY_NEW_TASK is needed to start another
                // app's activity in its own task.
                item.intent = new Intent().setComponent(new ComponentName(item.packageName, item.className));
                item.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appList.add(item);
            }
        }
        int spanCount = 0;
        android.content.res.Configuration con = getResources().getConfiguration();
        // Landscape gives 8 columns; portrait gives 6 at 240 dpi or less and 4 above; any other
        // orientation gives 5. A portrait 320 dpi screen, for example, gets 4.
        if (con.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横向
            spanCount = 8;
        } else if (con.orientation == Configuration.ORIENTATION_PORTRAIT) {//纵向
            if (con.densityDpi <= 240) {
                spanCount = 6;
            } else {
                spanCount = 4;
            }
        } else {
            spanCount = 5;
        }
        //此处可根据屏幕参数进行动态调整
        RecyclerView pList = (RecyclerView) findViewById(R.id.rv_package);
        GridLayoutManager lm = new GridLayoutManager(this, spanCount);
        // 1 is RecyclerView's VERTICAL, so the grid scrolls vertically.
        lm.setOrientation(1);
        pList.setLayoutManager(lm);
        AppPackageAdapter pAdapter = new AppPackageAdapter(appList, true);
        pAdapter.spanCount = spanCount;
        pAdapter.clickListener = new AllAppListener(this);
        pList.setAdapter(pAdapter);
    }
}
