/*
 * Static, process-wide holders for channel lists, lookup maps, sort groups, EPG entries,
 * favourites, icons and login-related messages, shared by whatever code reads or fills them.
 */
package com.zalvolio.iptvgo.coredata;

import android.graphics.drawable.Drawable;

import app.data.ChannelInfo2;
import com.zalvolio.iptvgo.coredata.coretv.EpgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ChannelData {
    public static List<Channel> listChannel = new ArrayList<>();
    public static Map<String, Channel> mapChannel = new HashMap<>();
    public static List<app.data.Channel> listChannel4K = new ArrayList<>();
    public static Map<String, app.data.Channel> mapChannel4K = new HashMap<>();
    public static final List<ChannelInfo2> listSort = new ArrayList<>();
    public static Map<String, ArrayList<Channel>> mapSort = new HashMap<>();
    public static List<Channel> listBackplayChannel = new ArrayList<>();
    public static final Map<String, EpgInfo> mapEpg = new HashMap<>();
    /**
     * Ordered by index, and the TreeSet treats two channels with equal index as the same element,
     * so adding a second channel whose index is already present leaves the set unchanged.
     */
    public static final Set<Channel> setFavChannel = new TreeSet<>((o1, o2) -> o1.index - o2.index);
    public static final Map<String, Drawable> mapDrawable = new HashMap<>();
    public static boolean isDrawableBoundSet = false;
    public static String pushMessage="";
    public static long lastEpgTime;
    public static Channel latestChannel;
    public static String loginMessage;
    public static String expiredTime="";
    public static String contact="";
}
