package app.data;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppConfig {
    public static long startTime;
    public static String deviceId;
    public static String firmwareVersion;
    public static String macAddress;
    public static String deviceKey;
    public static String serverUrl;
    public static String authToken;
    public static String sessionId;
    public static int selectedPlaybackPosition;
    public static String accountName;
    public static String accountPassword;
    public static String userAgent;
    public static String languageCode;
    public static String countryCode;
    public static final String[] supportedLanguages;
    public static int languageIndex;
    public static float fontScale;
    public static int pageSize;
    public static String proxyAddress;
    public static String regionCode;
    public static long playbackOffset;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateTimeFormat;
    public static int timeZoneOffset;
    public static Map<String, Integer> channelNumbers;
    public static Map<String, Integer> channelIndexes;
    public static boolean debugMode;
    public static boolean autoPlay;

    static {
        userAgent = "";
        languageCode = "";
        countryCode = "";
        regionCode = "";
        supportedLanguages = new String[]{"cn", "bg", "en", "jp", "kr"};
        languageIndex = 0;
        fontScale = 1.0f;
        pageSize = 0;
        proxyAddress = "127.0.0.1:6000";
        playbackOffset = 0L;
        timeFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm", Locale.ENGLISH);
        timeZoneOffset = 28800;
        channelNumbers = new HashMap<>();
        channelIndexes = new HashMap<>();
        debugMode = false;
        autoPlay = true;
    }
}
