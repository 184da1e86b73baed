/*
 * Background search for the search-all screen. It queries the search address with the keyword and
 * scope 0, parses the reply into singer and song lists, and posts every UI change to the UI
 * thread. A reply beginning with "-" or "+" only shows an error toast.
 */
package app.mtv.ui;

import app.songdata.SongState;
import app.util.AppUtils;

import com.torranex.activity.MtvSearchAllActivity;

import dnet.DualClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SearchAllTask implements Runnable {

    public final MtvSearchAllActivity activity;
    public final String keyword;

    public SearchAllTask(MtvSearchAllActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        MtvSearchAllActivity activity = this.activity;
        String keyword = this.keyword;
        String url = String.format(Locale.ENGLISH, "%s?db=%s&keywords=%s&scope=%d", SongState.ktvSearchUrl, "ktv", keyword, 0);
        String result = DualClient.icSearch(url);
        if (activity.isDestroyed())
            return;
        if (result.startsWith("-") || result.startsWith("+")) {
            activity.runOnUiThread(new SearchAllNetworkErrorToast(activity, result));
            return;
        }
        List<Map<String, String>> singers = new ArrayList<>();
        List<Map<String, String>> songs = new ArrayList<>();
        String searchResultType = AppUtils.parseSearchResult(result, singers, songs);
        // Parsing returns a result type that must equal the activity's current query. A reply that
        // does not match is dropped without touching either list.
        if (!searchResultType.equals(activity.query))
            return;
        // When both lists are empty, the no-result task is posted, but the steps below still run,
        // clearing both lists and setting both counts to 0.
        if (singers.isEmpty() && songs.isEmpty())
            activity.runOnUiThread(new SearchAllNoResultTask(activity));

        // The lists belong to the adapters, so they change on the UI thread, before the refreshes below.
        activity.runOnUiThread(() -> {
            activity.singerList.clear();
            activity.singerList.addAll(singers);
        });
        // Calls to runOnUiThread from this background thread are queued in order, so each count
        // update sees the list that was just replaced.
        activity.runOnUiThread(new SearchAllSingerCountUpdater(activity));
        activity.runOnUiThread(() -> {
            activity.songList.clear();
            activity.songList.addAll(songs);
        });
        activity.runOnUiThread(new SearchAllSongCountUpdater(activity));
    }

}
