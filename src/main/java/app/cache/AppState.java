/*
 * Process-wide mutable state kept in static fields: paging position, service URLs, login
 * credentials, language and decoder choices, string and count caches, the shared CacheDatabase
 * handle and a loaded flag.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

public class AppState {
    public static int currentPage;
    public static String vodRootUrl, vodRootBase, vodSearchUrl, pdataUrl;
    public static long lastUpdateTime;

    public static String userName = "", userPass = "", androidId = "";

    /**
     * languageIndex picks from this array, so index 0 means "cn".
     */
    public static final String[] LANGUAGES = {"cn", "bg", "en", "jp", "kr"};
    public static int languageIndex = 0, decoderIndex = 0;

    public static final Map<String, String> stringCache = new HashMap<>();
    public static final Map<String, String> stringCacheAlt = new HashMap<>();

    public static CacheDatabase database;

    public static Map<String, Integer> countCache = new HashMap<>();
    public static Map<String, Integer> countCacheAlt = new HashMap<>();

    public static boolean isLoaded = false;
}
