/*
 * Shows the check-network hint followed by the raw server reply on a singer's song screen.
 * FetchPlayUrlTask posts it to the UI thread when the reply starts with "-" or "+".
 */
package app.mtv.ui;

import app.util.AppUtils;

import com.torranex.activity.MtvSearchSingerSongActivity;
import com.zalvolio.iptvgo.R;

public final class SingerSongNetworkErrorToast implements Runnable {

    public final MtvSearchSingerSongActivity activity;
    public final String message;

    public SingerSongNetworkErrorToast(MtvSearchSingerSongActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        MtvSearchSingerSongActivity activity = this.activity;
        String message = this.message;
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + message);
    }
}
