/*
 * Loads one page of genres or type entries for the genre grid and shows it. Run off the UI thread,
 * it takes the reply from the activity's page cache or fetches it from the VOD host. Error replies
 * become a toast, and other replies are parsed. Results are handed to the UI thread, which
 * replaces the grid items and refreshes the adapter. The page count is set from the first page
 * that reports it.
 */
package app.vod.ui;

import com.zalvetor.activity.VodGenreGridActivity;

import app.storage.AppConfig;
import app.vod.nav.PageResult;
import app.songdata.XmlPageParser;

import dnet.VideoClient;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GenreLoadRunnable implements Runnable {
    public final String baseUrl;
    public final VodGenreGridActivity activity;
    public final int cacheKey;

    public GenreLoadRunnable(VodGenreGridActivity activity, int cacheKey, String baseUrl) {
        this.activity = activity;
        this.cacheKey = cacheKey;
        this.baseUrl = baseUrl;
    }

    @Override
    public final void run() {
        int seriesCode;
        VodGenreGridActivity activity = this.activity;
        int cacheKey = this.cacheKey;
        String baseUrl = this.baseUrl;
        String resultString;
        GenreNetworkHint hint;

        // A cached reply goes straight to parsing and skips the fetch.
        if (activity.pageUrls.containsKey(cacheKey)) {
            resultString = activity.pageUrls.get(cacheKey);
        } else {
            // vodHost and baseUrl are joined with no separator, so the slash must come from
            // one of them. Language and version are fixed.
            String query = String.format(Locale.ENGLISH,
                    "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                    AppConfig.vodHost + baseUrl,
                    AppConfig.userName,
                    AppConfig.password,
                    AppConfig.androidId,
                    "cn",
                    506);

            resultString = VideoClient.getStaticData(query);

            // The fetch blocks, so the activity may have closed meanwhile; then nothing is posted
            // to it.
            if (activity.isDestroyed()) {
                return;
            }
            // A leading '-' or '+' marks an error reply
            if (!resultString.startsWith("-") && !resultString.startsWith("+")) {
                // Only replies for product type 0 are cached. If the user turned to another page
                // while this one loaded, the reply is kept in the cache but not shown.
                if (activity.productType == 0) {
                    activity.pageUrls.put(cacheKey, resultString);
                    if (cacheKey != activity.currentPage) {
                        return;
                    }
                }
            } else {
                hint = new GenreNetworkHint(activity, resultString);
                activity.runOnUiThread(hint);
                return;
            }
        }

        int requestType = activity.productType;
        // Product type 0 parses with the names "Genres" and "Genre". Any other type, such as 2,
        // uses "Typelist" and "types".
        seriesCode = (requestType == 0) ? 0 : 1;
        PageResult<List<Map<String, String>>, Integer, Integer> parsedData = XmlPageParser.parseResultPage(
                resultString,
                (seriesCode == 0) ? "Genres" : "Typelist",
                (seriesCode == 0) ? "Genre" : "types"
        );
        if (parsedData == null) return;

        // The item list is swapped and the adapter notified within one UI-thread task, so the
        // adapter never sees the cleared list between the two steps.
        activity.runOnUiThread(() -> {
            activity.items.clear();
            activity.items.addAll(parsedData.items);
            new GenreRefreshRunnable(activity).run();
        });

        // The count is taken only while it is still 0, so later pages do not overwrite it. Product
        // type 1 never sets it here.
        if (activity.productType != 1 && activity.pageCount == 0) {
            activity.pageCount = parsedData.total;
            activity.runOnUiThread(() -> activity.updatePageText());
        }
    }
}
