package com.zalvolio.iptvgo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * Device facts handed to DualClient.setGlobalVar at login. The numbers come back as decimal
 * text, as the caller parses them.
 */
public class DeviceInfo {

    public enum Device {
        DEVICE_HARDWARE_MODEL,
        DEVICE_NUMBER_OF_PROCESSORS,
        DEVICE_TOTAL_MEMORY
    }

    public static String getDeviceInfo(Context context, Device device) {
        switch (device) {
            case DEVICE_HARDWARE_MODEL:
                return Build.MANUFACTURER + " " + Build.MODEL;
            case DEVICE_NUMBER_OF_PROCESSORS:
                return String.valueOf(Runtime.getRuntime().availableProcessors());
            default:
                // Total memory in MiB.
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
                return String.valueOf(mi.totalMem / 1048576L);
        }
    }
}
