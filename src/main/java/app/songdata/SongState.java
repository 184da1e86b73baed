package app.songdata;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide state held in static fields. The areas and genres sets are LinkedHashSets, so
 * iteration follows insertion order and repeats are ignored.
 */
public class SongState {

    public static String ktvSearchUrl;
    public static String ktvHomeUrl;
    public static String ktvBaseUrl;
    public static long lastUpdateTime;
    public static String userName = "";
    public static String password = "";
    public static String androidId = "";
    public static SongDbHelper dbHelper;
    public static String singerUrlFormat;
    public static int pageIndex;
    public static final Set<String> areas = new LinkedHashSet<>();
    public static final Map<String, String> areaByType = new HashMap<>();
    public static final Set<String> genres = new LinkedHashSet<>();
    public static final Map<String, String> genreByType = new HashMap<>();
    public static int requestCount;
    public static boolean isLoading;
}
