/*
 * Gives focus to the home screen's live entry view; it touches a view, so it must run on the UI
 * thread.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;

public final class HomeFocusRunnable implements Runnable {
    public final HomeActivity activity;

    @Override
    public final void run() {
        activity.findViewById(R.id.iv_live).requestFocus();
    }

    public HomeFocusRunnable(HomeActivity activity) {
        this.activity = activity;
    }
}
