/*
 * Background task for a song not stored locally: it sends a request to the address built from the
 * song's play id and posts the result to the UI thread. A reply starting with "-" or "+" gets the
 * error toast. An accepted reply gets the add-done update for the row at the stored position.
 */
package app.mtv.ui;

import app.songdata.SongState;
import app.util.AppUtils;

import com.torranex.activity.MtvSearchAllActivity;

import dnet.VideoClient;

import java.util.Locale;

public final class SearchAllAddSongTask implements Runnable {

    public final MtvSearchAllActivity activity;
    public final String playId;
    public final int position;

    public SearchAllAddSongTask(MtvSearchAllActivity activity, String playId, int position) {
        this.activity = activity;
        this.playId = playId;
        this.position = position;
    }

    @Override
    public void run() {
        MtvSearchAllActivity activity = this.activity;
        String playId = this.playId;
        int position = this.position;
        String url = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", SongState.ktvBaseUrl + playId, SongState.userName, SongState.password, SongState.androidId, "cn", 506);
        String result = VideoClient.getStaticData(url);
        // The activity may have been destroyed during the blocking request, and then nothing is
        // posted.
        if (activity.isDestroyed())
            return;
        Runnable runnable;
        if (result.startsWith("-") || result.startsWith("+")) {
            runnable = new AddPlaylistErrorToast(activity);
        } else {
            // When AppUtils.checkAddResult rejects the reply, nothing is posted, so the row and
            // the count stay unchanged and no hint appears.
            if (!AppUtils.checkAddResult(result, true)) {
                return;
            } else {
                runnable = new AddPlaylistDoneToast(activity, position);
            }
        }
        activity.runOnUiThread(runnable);
    }

}
