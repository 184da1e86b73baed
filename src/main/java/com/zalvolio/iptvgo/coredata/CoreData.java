/*
 * Static, process-wide settings: account credentials, service addresses, language and line
 * choices, time constants and formatters, and channel id maps.
 */
package com.zalvolio.iptvgo.coredata;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CoreData {
    public static final boolean isDualClient=true;
    public static final boolean isDualClient4K=false;
    public static int dualClientState=0;

    public static String g_account="";
    public static String g_password="";
    public static String g_mac="";

    public static String NOTIFY_URL;
    public static String EPG_URL;
    public static String ICON_URL;
    public static String AUTH_URL;
    public static String UHD_4K_URL;
    public static String FUTURE_URL;
    public static String HISTORY_URL;
    public static String TODAY_URL;
    public static String FAKE_OPTION_URL;
    public static String SORT_URL;
    public static String PDATA_URL;
    public static String UPDATE_URL;

    /**
     * langIndex selects from this array, so 0 picks the first entry and valid values run from 0 to
     * 4.
     */
    public static final String[] LANGS={"cn","bg","en","jp","kr"};

    public static int langIndex=0;
    public static boolean isPhone=false;

    public static int lineIndex=0;

    public static int decodeIndex=0;

    public static String lastDeviceId="";

    public static String master ="127.0.0.1:6000";

    public static long activatedTime=0;

    public static long timeDiff=0;
    public static final int LINE_NUM=6;
    public static final int FUTURE_TIME=2115947647;
    /**
     * Equal to Integer.MAX_VALUE, the largest value an int can hold.
     */
    public static final int END_TIME =2147483647;
    /**
     * Formats a 12-hour time with an English AM/PM marker, for example 07:05 PM; the one instance
     * is shared by every caller.
     */
    public static SimpleDateFormat sdfTime =new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
    /**
     * The pattern puts the hour straight after the day with no separator, unlike the coretv
     * formatter, which has a space there.
     */
    public static SimpleDateFormat sdfZero =new SimpleDateFormat("yyyy-MM-ddHH:mm", Locale.ENGLISH);

    /**
     * Eight hours in seconds: 8 × 3600 = 28800.
     */
    public static int SECONDS_EIGHT_HOURS = 28800;

    public static Map<String, Integer> mapChannelAid = new HashMap<>();
    public static Map<String, Integer> mapChannelSid = new HashMap<>();

    public static float fontSize=1;

    public static boolean isGetEpgByUdp=true;

    public static boolean isSpecialDevice=false;

    public static int specialDeviceType=0;

    public static boolean isM3u8Version=false;
}
