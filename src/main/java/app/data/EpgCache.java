/*
 * Keeps loaded channel, group, program-guide and logo data in public static collections shared
 * across the app. The static block creates every collection empty and sets the text fields to
 * empty strings, so readers start with empty data rather than null. loaded stays false until
 * something sets it. The non-final collections can still be replaced by other code.
 */
package app.data;

import android.graphics.drawable.Drawable;

import com.zalvolio.iptvgo.coredata.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EpgCache {
    public static List<Channel> channelList;
    public static Map<String, Channel> channelByName;
    public static List<app.data.Channel> groupList;
    public static Map<String, app.data.Channel> groupByName;
    public static final List<ChannelInfo2> channelInfos = new ArrayList<>();
    public static Map<String, ArrayList<Channel>> channelsByGroup;
    public static List<Channel> favoriteChannels;
    public static final Map<String, ProgramGuide> programGuide;
    public static final Set<Channel> sortedChannels;
    public static final Map<String, Drawable> logoCache;
    public static String pushText;
    public static String epgTime;
    public static String contactText;
    public static String returnMessage;
    public static long lastUpdateTime;
    public static boolean loaded;
    public static Channel currentChannel;

    static {
        channelList = new ArrayList<>();
        channelByName = new HashMap<>();
        groupList = new ArrayList<>();
        groupByName = new HashMap<>();
        channelsByGroup = new HashMap<>();
        favoriteChannels = new ArrayList<>();
        programGuide = new HashMap<>();
        // Channels are ordered by index through IndexComparator. Because this is a TreeSet, two
        // channels with the same index count as equal, so adding the second one is ignored.
        sortedChannels = new TreeSet<>(IndexComparator.INSTANCE);
        logoCache = new HashMap<>();
        loaded = false;
        pushText = "";
        epgTime = "";
        contactText = "";
    }
}
