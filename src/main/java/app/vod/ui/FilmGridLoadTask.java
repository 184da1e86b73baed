/*
 * Background loader for one page of the film grid. Each page's raw response is cached in pageUrls
 * by page number, so returning to a page skips the network. A fresh fetch is dropped when the
 * activity is gone and, after caching, when currentPage has changed. The parsed Playlist/film
 * items replace the grid's items on the UI thread, and the total page count is taken once, from
 * the first page that parses.
 */
package app.vod.ui;

import com.zalvetor.activity.VodFilmGridActivity;

import app.storage.AppConfig;
import app.text.TextHelper;
import app.vod.nav.PageResult;
import app.songdata.XmlPageParser;
import dnet.VideoClient;

import java.util.Collection;
import java.util.Locale;

public final class FilmGridLoadTask implements Runnable {
    public final VodFilmGridActivity activity;
    public final int page;
    public final String keyword;

    public FilmGridLoadTask(VodFilmGridActivity activity, int page, String keyword) {
        this.activity = activity;
        this.page = page;
        this.keyword = keyword;
    }

    @Override
    public final void run() {
        String response;
        Runnable runnable;
        // A cache hit skips the destroyed and current-page checks and goes straight to parsing.
        if (activity.pageUrls.containsKey(page)) {
            response = activity.pageUrls.get(page);
        } else {
            // The request URL is vodHost followed directly by keyword, then the account query.
            // Locale.ENGLISH keeps the %d version as ASCII digits.
            response = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                    TextHelper.appendBoth(new StringBuilder(), AppConfig.vodHost, keyword), AppConfig.userName,
                    AppConfig.password, AppConfig.androidId, "cn", Integer.valueOf(506)));
            if (activity.isDestroyed()) {
                return;
            }
            // Responses starting with '-' or '+' are error messages
            if (response.startsWith("-") || response.startsWith("+")) {
                runnable = new FilmGridNetworkErrorTask(activity, response);
                activity.runOnUiThread(runnable);
                return;
            }
            // The response is cached before the page check, so even a stale response is kept for
            // the next visit to that page.
            activity.pageUrls.put(page, response);
            // The user has moved on to another page meanwhile
            if (page != activity.currentPage) {
                return;
            }
        }
        PageResult result = XmlPageParser.parseResultPage(response, "Playlist", "film");
        if (result == null) {
            return;
        }
        // Clearing items, refilling them and notifying the adapter happen in one posted task, so
        // the adapter never sees a half-filled list.
        activity.runOnUiThread(() -> {
            activity.items.clear();
            activity.items.addAll((Collection) result.items);
            new FilmGridRefreshTask(activity).run();
        });
        // A pageCount of 0 means not yet known. Once set, later pages never overwrite it: if the
        // first page reports 12, the count stays 12.
        if (activity.pageCount != 0) {
            return;
        }
        activity.pageCount = (Integer) result.total;
        runnable = () -> activity.updatePageText();
        activity.runOnUiThread(runnable);
    }
}
