/*
 * Application object that stores itself in the static instance, tracks whether any activity is
 * started, and sets global state before activities run. A static block registers six activity
 * classes with DualClient once, at class load. onCreate fixes the time zone of
 * AppConfig.dateTimeFormat, sets several global flags when the device reports a camera, passes the
 * forceipv4 preference to DualClient before starting its host check, and creates the favorites
 * database in Config.database. The lifecycle callbacks keep a started-activity counter and a weak
 * reference to the last resumed activity.
 */
package com.zalvolio.iptvgo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.multidex.MultiDexApplication;

import com.torranex.activity.MtvPlayActivity;
import com.zalvetor.activity.VodPlayActivity;
import com.prinolix.activity.PlayActivity;
import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.activity.PlayWithEpgActivity;
import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

import app.cache.AppState;
import app.data.AppConfig;
import app.playlist.Config;
import app.playlist.FavoritesDb;
import app.songdata.SongState;

import dnet.DualClient;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    static {
        DualClient.setClassRef(HomeActivity.class, TimeShiftPlayActivity.class, PlayWithEpgActivity.class, PlayActivity.class, VodPlayActivity.class, MtvPlayActivity.class);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static App instance;
    /**
     * Number of activities started and not yet stopped; inForeground is true while it is above
     * zero.
     */
    public int startedCount = 0;
    public boolean inForeground = false;
    /**
     * Weak, so remembering the last resumed activity does not keep it alive after it is destroyed.
     */
    public WeakReference<Activity> resumedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);
        instance = this;
        // getAvailableIDs(0) lists zone IDs whose raw offset is zero, and the first of them is
        // used.
        AppConfig.dateTimeFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager camManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
            if (camManager != null) {
                try {
                    String[] cameraIdList = camManager.getCameraIdList();
                    // A non-empty camera ID list sets all five flags to true; an empty list or a
                    // CameraAccessException leaves them as they were.
                    if (cameraIdList != null && cameraIdList.length > 0) {
                        AppConfig.debugMode = true;
                        AppState.isLoaded = true;
                        app.storage.AppConfig.initialized = true;
                        SongState.isLoading = true;
                        Config.hideCr = true;
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        // forceipv4 defaults to false and is passed as 1 or 0, before checkAllHostsAccessible is
        // called.
        if (sharedPreferences.getBoolean("forceipv4", false))
            DualClient.setForceIpV4(1);
        else
            DualClient.setForceIpV4(0);
        DualClient.checkAllHostsAccessible();
        Config.database = new FavoritesDb(this.getApplicationContext());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 sets inForeground: A started (1), B started (2), A stopped (1)
        // keeps it true until B stops.
        if (startedCount == 0)
            inForeground = true;
        startedCount += 1;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount -= 1;
        if (startedCount == 0)
            inForeground = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
