/*
 * Holds app-wide settings as public static fields that any class reads and writes directly, with
 * no locking. The static block sets defaults; fields it skips, such as the URLs and user name,
 * stay null until something assigns them.
 */
package app.data;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppConfig {
    public static long startTime;
    public static String iconListUrl;
    public static String notifyUrl;
    public static String allEpgUrl;
    public static String sortListUrl;
    public static String userName;
    public static String uhd4kUrl;
    public static String pdataUrl;
    public static int selectedPlaybackPosition;
    public static String timeShiftUrl;
    public static String playbackUrl;
    public static String password;
    public static String androidId;
    public static String lastAndroidId;
    public static final String[] supportedLanguages;
    public static int languageIndex;
    public static float fontScale;
    public static int decoderIndex;
    public static String masterAddress;
    public static String upgradeListUrl;
    public static long playbackOffset;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateTimeFormat;
    public static int timeZoneOffset;
    public static Map<String, Integer> channelNumbers;
    public static Map<String, Integer> channelIndexes;
    public static boolean debugMode;
    public static boolean autoPlay;

    static {
        password = "";
        androidId = "";
        lastAndroidId = "";
        upgradeListUrl = "";
        supportedLanguages = new String[]{"cn", "bg", "en", "jp", "kr"};
        languageIndex = 0;
        fontScale = 1.0f;
        decoderIndex = 0;
        masterAddress = "127.0.0.1:6000";
        playbackOffset = 0L;
        // timeFormat renders 20:30 as "08:30 PM", and the English locale fixes the AM/PM marker.
        // SimpleDateFormat is not thread-safe, so threads must not use these shared instances at
        // the same time.
        timeFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        // No separator sits between day and hour, so text to parse is a yyyy-MM-dd date followed
        // directly by an HH:mm time.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm", Locale.ENGLISH);
        timeZoneOffset = 28800;
        channelNumbers = new HashMap<>();
        channelIndexes = new HashMap<>();
        debugMode = false;
        autoPlay = true;
    }
}
