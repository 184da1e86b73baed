package app.songdata;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide state held in static fields. The pending and seen sets are LinkedHashSets, so
 * iteration follows insertion order and repeats are ignored.
 */
public class SongState {

    public static String lastSongName;
    public static String lastSinger;
    public static String lastSongNumber;
    public static long lastUpdateTime;
    public static String searchKeyword = "";
    public static String searchArea = "";
    public static String searchGenre = "";
    public static SongDbHelper dbHelper;
    public static String currentSinger;
    public static int pageIndex;
    public static final Set<String> pendingSongNumbers = new LinkedHashSet<>();
    public static final Map<String, String> pendingSongCache = new HashMap<>();
    public static final Set<String> seenSongNumbers = new LinkedHashSet<>();
    public static final Map<String, String> songCache = new HashMap<>();
    public static int requestCount;
    public static boolean isLoading;
}
