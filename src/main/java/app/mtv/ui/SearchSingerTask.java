/*
 * Background singer search. It queries the search address with the keyword, parses only singers,
 * and posts UI updates to the UI thread, ending with a SingerAdapterRefreshTask. A reply starting
 * with "-" or "+" posts SingerNetworkErrorTask and stops.
 */
package app.mtv.ui;

import app.songdata.SongState;
import app.util.AppUtils;

import com.torranex.activity.MtvSearchSingerActivity;

import dnet.DualClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SearchSingerTask implements Runnable {

    public final MtvSearchSingerActivity activity;
    public final String keyword;

    public SearchSingerTask(MtvSearchSingerActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        MtvSearchSingerActivity activity = this.activity;
        String keyword = this.keyword;
        String url = String.format(Locale.ENGLISH, "%s?db=%s&keywords=%s", SongState.ktvSearchUrl, "ktv", keyword);
        String result = DualClient.icSearch(url);
        if (activity.isDestroyed())
            return;
        if (result.startsWith("-") || result.startsWith("+")) {
            activity.runOnUiThread(new SingerNetworkErrorTask(activity, result));
            return;
        }
        List<Map<String, String>> singers = new ArrayList<>();
        String searchResultType = AppUtils.parseSearchResult(result, singers, null);
        // A reply whose parsed result type differs from the activity's current query is dropped,
        // and nothing is posted for it.
        if (!searchResultType.equals(activity.query))
            return;
        // An empty result posts the no-result task and still continues, so the adapter is
        // refreshed afterwards.
        if (singers.isEmpty())
            activity.runOnUiThread(new SearchAllNoResultTask2(activity));
        // When an area or genre index is set, the fetched singers are not copied in here.
        // SingerRefreshTask is posted instead, and the adapter refresh below still follows it.
        if (activity.areaIndex != 0 || activity.genreIndex != 0) {
            activity.runOnUiThread(new SingerRefreshTask(activity));
        } else {
            // The list belongs to the adapter, so it changes on the UI thread, before the refresh below.
            activity.runOnUiThread(() -> {
                activity.singerList.clear();
                activity.singerList.addAll(singers);
            });
        }
        activity.runOnUiThread(new SingerAdapterRefreshTask(activity));
    }

}
