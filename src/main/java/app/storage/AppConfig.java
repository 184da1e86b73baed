/*
 * Process-wide static settings: credentials and device id, the database handle, favourite and
 * record key sets, and the URLs that StreamServer reads to build upstream requests.
 */
package app.storage;

import java.util.HashSet;
import java.util.Set;

public class AppConfig {
    /**
     * Credentials start empty rather than null, so they format as empty query values until set.
     */
    public static String userName = "";
    public static String password = "";
    public static String androidId = "";
    public static VodDatabase database;
    public static int pendingCount = 0;
    public static final Set<String> favoriteKeys = new HashSet<>();
    public static final Set<String> recordKeys = new HashSet<>();
    public static int decoderIndex = 0;
    public static String vodHost;
    public static String vodRootUrl;
    public static String baseUrl;
    public static String vodSearchUrl;
    public static String pdataUrl;
    public static boolean initialized = false;
}
