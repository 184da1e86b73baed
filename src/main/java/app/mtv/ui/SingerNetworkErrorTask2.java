/*
 * Runnable that shows a toast made of the check-network hint followed directly by the message;
 * SingerSearchTask posts it with the server's error reply as that message.
 */
package app.mtv.ui;

import app.util.AppUtils;

import com.torranex.activity.MtvSearchSingerActivity;
import com.zalvolio.iptvgo.R;

public final class SingerNetworkErrorTask2 implements Runnable {

    public final MtvSearchSingerActivity activity;

    public final String message;

    public SingerNetworkErrorTask2(MtvSearchSingerActivity activity, String s) {
        this.activity = activity;
        this.message = s;
    }

    @Override
    public void run() {
        AppUtils.showToast(activity, activity.getString(R.string.hint_check_network) + message);
    }
}
