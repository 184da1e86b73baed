/*
 * Background task that requests a singer's songs from the address in the singer's "playurl" entry
 * and hands the outcome to the UI thread. A reply starting with "-" or "+" shows a network error
 * toast. Any other reply is parsed against the singer id, appended to the activity's song list,
 * and followed by a full adapter refresh.
 */
package app.mtv.ui;

import app.songdata.SongState;
import app.util.AppUtils;

import com.torranex.activity.MtvSearchSingerSongActivity;

import dnet.VideoClient;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FetchPlayUrlTask implements Runnable {

    public final MtvSearchSingerSongActivity activity;

    public FetchPlayUrlTask(MtvSearchSingerSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MtvSearchSingerSongActivity activity = this.activity;
        String playurl = activity.singerInfo.get("playurl");
        String url = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", SongState.ktvBaseUrl + playurl, SongState.userName, SongState.password, SongState.androidId, "cn", 506);
        String result = VideoClient.getStaticData(url);
        // The activity may be gone by the time the blocking request returns, so no UI work is
        // posted in that case.
        if (activity.isDestroyed())
            return;
        Runnable runnable;
        if (result.startsWith("-") || result.startsWith("+")) {
            runnable = new SingerSongNetworkErrorToast(activity, result);
        } else {
            final List<Map<String, String>> singerSongs = AppUtils.parseSingerSongs(result, activity.singerId);
            // A null parse result posts nothing, which leaves the list and the adapter as they
            // were.
            if (singerSongs == null) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    activity.songList.addAll(singerSongs);
                    new NotifyAdapterTask(activity.adapter).run();
                }
            };
        }
        activity.runOnUiThread(runnable);
    }

}
