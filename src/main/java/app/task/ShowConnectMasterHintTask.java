/*
 * Runnable that sets LoginActivity's status text to the connect-master hint string; as a view
 * update it must run on the UI thread.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class ShowConnectMasterHintTask implements Runnable {
    public final LoginActivity activity;

    @Override
    public final void run() {
        activity.statusText.setText(R.string.hint_connect_master);
    }

    public ShowConnectMasterHintTask(LoginActivity activity) {
        this.activity = activity;
    }
}
