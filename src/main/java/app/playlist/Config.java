/*
 * Static settings shared process-wide; PlaylistParser fills the EPG, pdata and icon URLs and the
 * icon version here.
 */
package app.playlist;

public class Config {
    public static int builderVersion;
    public static long expireTime;
    public static long expireTimestamp;
    public static String epgUrl;
    public static String pdataUrl;
    public static String iconUrl;
    public static int iconVersion;
    public static FavoritesDb database;
    public static int fakeOption;
    public static boolean hideCr;
    public static String iconList4kUrl;
}
