/*
 * Static holder for the parsed playlist: accounts, visible and hidden categories, the selected
 * category, channel lookups, shared formats and remaining days. The static block creates every
 * collection except accounts, and leaves currentCategory null.
 */
package app.playlist;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Store {
    public static Map<String, Account> accounts;
    public static List<Category> categories;
    public static List<Category> hiddenCategories;
    public static Category currentCategory;
    public static Map<String, Channel> channelsById;
    public static List<Channel> channelList;
    public static Map<String, Integer> channelCounts;
    public static SimpleDateFormat dateTimeFormat;
    public static SimpleDateFormat timeFormat;
    public static int remainingDays;

    static {
        categories = new ArrayList<>();
        hiddenCategories = new ArrayList<>();
        channelsById = new HashMap<>();
        channelList = new ArrayList<>();
        channelCounts = new HashMap<>();
        // Gives 24-hour date and time; timeFormat gives 12-hour time with an AM/PM marker.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        timeFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        // Stays -1 unless a Root element carries RemainingDays.
        remainingDays = -1;
    }

    public static boolean containsChannel(Channel ch) {
        // Needs currentCategory set; Channel doesn't override equals, so this matches by identity.
        return currentCategory.channels.contains(ch);
    }
}
