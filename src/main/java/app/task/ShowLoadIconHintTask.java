/*
 * Runnable that sets LoginActivity's status text to the load-icon hint; as a view update it must
 * run on the UI thread.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class ShowLoadIconHintTask implements Runnable {

    public final LoginActivity activity;

    @Override
    public final void run() {
        this.activity.statusText.setText(R.string.hint_load_icon);
    }

    public ShowLoadIconHintTask(LoginActivity activity) {
        this.activity = activity;
    }
}
