/*
 * Holds process-wide static state with no synchronization: language and decode indexes, login
 * account and device flags, category lookup maps, the shared SQLiteUtil and the VOD server URLs.
 * The URL fields and sqliteUtil stay null until other code assigns them.
 */
package com.prinolix.coredata;

import java.util.HashMap;
import java.util.Map;

public class CoreData {
    public static final String[] LANGS = new String[]{"cn", "bg", "en", "jp", "kr"};

    public static int langIndex = 0;
    public static int decodeIndex = 0;
    public static int dualClientState;
    public static long activatedTime;
    public static String g_mac = "";
    public static final boolean isDualClient = true;
    public static String g_account = "";  // 账号
    public static String g_password = ""; // 密码
    /**
     * Read by SQLiteUtil.selectFavoriteMovie to fill in a favorite's missing type from its
     * category.
     */
    public static final Map<String, String> mapCateType = new HashMap<>(); // 频道类型和名称
    public static final Map<String, String> mapCatePage = new HashMap<>(); // 频道和页面数
    public static Map<String, Integer> mapVodAid = new HashMap<>();
    public static Map<String, Integer> mapVodSid = new HashMap<>();
    public static SQLiteUtil sqliteUtil;

    public static boolean isPhone = false;

    public static boolean isSpecialDevice = false;

    /**
     * SQLiteUtil prefixes image and playlist paths with this value; while it is null, Java string
     * concatenation inserts the text null instead.
     */
    public static String VODBASE_URL;
    public static String VODROOT_URL;
    public static String VODSEARCH_URL;
    public static String VODPIC_URL;
    public static String VODXML_URL;
    public static String VODPDATA_URL;
}
