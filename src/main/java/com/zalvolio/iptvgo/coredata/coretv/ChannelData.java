/*
 * Builds the channel catalogue from channel-list XML and keeps it in static collections. load
 * parses the text with ChannelXmlHandlerCore, which fills defaultCategories, then copies each
 * category into allCategories, keys every channel by its favourite key and appends a favourites
 * category rebuilt from ids stored through CoreData.sqLiteUtil. After a load that finds at least
 * one channel, later calls do nothing.
 */
package com.zalvolio.iptvgo.coredata.coretv;

import com.common.util.Log;
import com.zalvolio.iptvgo.App;
import com.zalvolio.iptvgo.R;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class ChannelData {
    public static int remainingDays=-1;
    public static List<Category> defaultCategories=new ArrayList<>();
    public static List<Category> allCategories=new ArrayList<>();
    /**
     * Keyed by favKey; two channels with the same category, name and custom flag share a key, so
     * the later replaces the earlier here while listAllChannels keeps both.
     */
    public static Map<String, Channel> mapChannels=new HashMap<>();
    public static List<Channel> listAllChannels=new ArrayList<>();

    public static Map<String, Integer> mapChannelAid = new HashMap<>();

    public static SimpleDateFormat sdfZero =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat sdfTime =new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

    /**
     * Null until a load finds channels, so isFav must not be called before that.
     */
    public static Category favCategory;

    public static Map<String, EpgInfo> mapEpgInfo;

    private static boolean isInit=false;

    private static void loadFav(){
        favCategory=new Category();
        favCategory.name= App.instance.getString(R.string.txt_sort_fav);
        favCategory.isFav=true;
        List<String> favSet;
        favSet=CoreData.sqLiteUtil.getFav();
        // Stored ids with no matching channel in this load are skipped, so a favourite whose
        // category or name changed drops out.
        for (String id : favSet) {
            if(mapChannels.containsKey(id))
                favCategory.channels.add(mapChannels.get(id));
        }
    }

    public static boolean isFav(Channel channel){
        // Channel does not override equals, so this matches the same object instance only.
        return favCategory.channels.contains(channel);
    }

    /**
     * Clears all collections first, so a new parse never mixes with old data. Any parse failure is
     * printed, and whatever was parsed before the failure is cleared from defaultCategories.
     */
    private static void loadData(String s){
        try {
            defaultCategories.clear();
            allCategories.clear();
            mapChannels.clear();
            listAllChannels.clear();

            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxParser = saxPF.newSAXParser();
            ChannelXmlHandlerCore handler = new ChannelXmlHandlerCore();
            saxParser.parse(new InputSource(new StringReader(s)), handler);
        } catch (Exception ex) {
            ex.printStackTrace();
            defaultCategories.clear();
            mapChannels.clear();
        }
    }

    public static void load(String text) {
        Log.i("isInit="+isInit);
        if(!isInit) {
            loadData(text);
            for(Category category:defaultCategories){
                allCategories.add(category);
                for(Channel channel:category.channels){
                    // For category Sports, channel Ch1, not custom, the key is Sports-Ch1-0.
                    channel.favKey=category.name+"-"+channel.name+"-"+(channel.isCustom ? 1 : 0);
                    mapChannels.put(channel.favKey,channel);
                    listAllChannels.add(channel);
                }
            }

            // An empty or failed parse leaves isInit false, so the next call parses again.
            if(mapChannels.size()>0) {
                loadFav();
                allCategories.add(favCategory);
                isInit = true;
            }
        }
    }
}
