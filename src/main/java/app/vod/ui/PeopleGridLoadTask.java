/*
 * Background loader for one page of the people grid, following the film grid's flow. The raw
 * response for each page is cached in pageUrls. Fetched responses are dropped if the activity is
 * destroyed or, after caching, if currentPage moved on, and error text is shown as a toast. The
 * XML tags that are parsed depend on productType, and the page count is set only while it is still
 * 0.
 */
package app.vod.ui;

import com.zalvetor.activity.VodPeopleGridActivity;

import app.storage.AppConfig;
import app.text.TextHelper;
import app.vod.nav.PageResult;
import app.songdata.XmlPageParser;
import dnet.VideoClient;

import java.util.Collection;
import java.util.Locale;

public final class PeopleGridLoadTask implements Runnable {
    public final VodPeopleGridActivity activity;
    public final int page;
    public final String keyword;

    public PeopleGridLoadTask(VodPeopleGridActivity activity, int page, String keyword) {
        this.activity = activity;
        this.page = page;
        this.keyword = keyword;
    }

    @Override
    public final void run() {
        String response;
        Runnable runnable;
        // A cached page is parsed right away, without the destroyed or current-page checks.
        if (activity.pageUrls.containsKey(page)) {
            response = activity.pageUrls.get(page);
        } else {
            response = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                    TextHelper.appendBoth(new StringBuilder(), AppConfig.vodHost, keyword), AppConfig.userName,
                    AppConfig.password, AppConfig.androidId, "cn", Integer.valueOf(506)));
            if (activity.isDestroyed()) {
                return;
            }
            // Responses starting with '-' or '+' are error messages
            if (response.startsWith("-") || response.startsWith("+")) {
                runnable = new PeopleGridNetworkErrorTask(activity, response);
                activity.runOnUiThread(runnable);
                return;
            }
            // The response is cached even when the page check below returns early, so the page
            // loads from memory next time.
            activity.pageUrls.put(page, response);
            // The user has moved on to another page meanwhile
            if (page != activity.currentPage) {
                return;
            }
        }
        int productType = activity.productType;
        // A productType of 0 parses Actresslist/actress. Any other value parses Playlist/actor;
        // for example, productType 1 reads actor elements from a Playlist.
        PageResult result = XmlPageParser.parseResultPage(response, productType == 0 ? "Actresslist" : "Playlist",
                productType == 0 ? "actress" : "actor");
        if (result == null) {
            return;
        }
        // The item swap and the adapter refresh are two separate posts. runOnUiThread queues them
        // in call order, so the refresh always runs after the new items are in place.
        activity.runOnUiThread(() -> {
            activity.items.clear();
            activity.items.addAll((Collection) result.items);
        });
        activity.runOnUiThread(new PeopleGridRefreshTask(activity));
        // Only the first page that parses sets pageCount; later pages leave it unchanged.
        if (activity.pageCount != 0) {
            return;
        }
        activity.pageCount = (Integer) result.total;
        runnable = () -> activity.updatePageText();
        activity.runOnUiThread(runnable);
    }
}
