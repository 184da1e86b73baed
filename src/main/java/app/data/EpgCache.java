package app.data;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EpgCache {
    public static List<ChannelInfo> channelList;
    public static Map<String, ChannelInfo> channelByName;
    public static List<Channel> groupList;
    public static Map<String, Channel> groupByName;
    public static final List<ChannelInfo2> channelInfos = new ArrayList<>();
    public static Map<String, ArrayList<ChannelInfo>> channelsByGroup;
    public static List<ChannelInfo> favoriteChannels;
    public static final Map<String, ProgramGuide> programGuide;
    public static final Set<ChannelInfo> sortedChannels;
    public static final Map<String, Drawable> logoCache;
    public static String epgDate;
    public static String epgTime;
    public static String epgChannel;
    public static String playUrl;
    public static long lastUpdateTime;
    public static boolean loaded;
    public static ChannelInfo currentChannel;

    static {
        channelList = new ArrayList<>();
        channelByName = new HashMap<>();
        groupList = new ArrayList<>();
        groupByName = new HashMap<>();
        channelsByGroup = new HashMap<>();
        favoriteChannels = new ArrayList<>();
        programGuide = new HashMap<>();
        sortedChannels = new TreeSet<>(IndexComparator.INSTANCE);
        logoCache = new HashMap<>();
        loaded = false;
        epgDate = "";
        epgTime = "";
        epgChannel = "";
    }
}
