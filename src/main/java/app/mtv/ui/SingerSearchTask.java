/*
 * Fetches one page of singers for a keyword from the server, stores each singer in the local
 * people table, and then notifies the activity. run blocks on the network call, returns if the
 * activity was destroyed, and posts SingerNetworkErrorTask2 for a reply starting with '-' or '+'.
 * Otherwise it parses the Playlist XML for actor rows, records the total in SongState.requestCount
 * and inserts one people row per singer, with the area and genre taken from the tables that
 * HomeTypeLoadTask fills. SingerFirstPageTask is posted only if the activity is still on this
 * page.
 */
package app.mtv.ui;

import app.songdata.SongState;
import app.songdata.XmlPageParser;
import app.vod.nav.PageResult;

import com.torranex.activity.MtvSearchSingerActivity;

import dnet.VideoClient;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SingerSearchTask implements Runnable {
    public final MtvSearchSingerActivity activity;
    public final String keyword;
    public final int page;

    public SingerSearchTask(MtvSearchSingerActivity activity, String s, int index) {
        this.activity = activity;
        this.keyword = s;
        this.page = index;
    }

    @Override
    public void run() {
        // The keyword is appended directly to the base URL, before the query string.
        final String url = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                SongState.ktvBaseUrl + keyword, SongState.userName, SongState.password, SongState.androidId, "cn", 506);
        String data = VideoClient.getStaticData(url);
        if (activity.isDestroyed()) {
            return;
        }
        Runnable task;
        if (data.startsWith("-") || data.startsWith("+")) {
            task = new SingerNetworkErrorTask2(activity, data);
        } else {
            final PageResult pageResult = XmlPageParser.parseResultPage(data, "Playlist", "actor");
            if (pageResult == null) {
                // A page that cannot be parsed ends the task with nothing stored or posted.
                return;
            }
            SongState.requestCount = (Integer) pageResult.total;
            final List<Map> rows = (List<Map>) pageResult.items;
            int index = 0;
            for (final Map map : rows) {
                final String sort = (String) map.get("sort");
                // A sort value missing from the maps leaves the area and genre null in the stored
                // row.
                final String singerArea = SongState.areaByType.get(sort);
                final String singerGenre = SongState.genreByType.get(sort);
                final String singerId = (String) map.get("singerid");
                final String singerName = (String) map.get("singername");
                final String singerPic = (String) map.get("pic");
                final String singerUrl = (String) map.get("singer");
                // Each addtime is the current time plus the row's index, so rows keep server order
                // even within one millisecond; three rows read at time T get T, T+1 and T+2.
                SongState.dbHelper.getWritableDatabase().execSQL("insert into people(page, id, name, pic, url, type, area, genre, addtime) values(?,?,?,?,?,?,?,?,?)",
                        new Object[]{page, singerId, singerName, singerPic, singerUrl, sort, singerArea, singerGenre, System.currentTimeMillis() + index++});
            }
            // If the user moved to another page while this request ran, the rows stay stored but
            // no UI update is posted.
            if (page != activity.page) {
                return;
            }
            task = new SingerFirstPageTask(activity);
        }
        activity.runOnUiThread(task);
    }
}
