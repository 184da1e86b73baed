package com.common.util;

/**
 * Info log under one tag.
 */
public class Log {

    public static void i(String message) {
        android.util.Log.i("iptvgo", String.valueOf(message));
    }
}
