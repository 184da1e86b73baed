/*
 * Runnable that sets LoginActivity's status text to the activating hint; as a view update it must
 * run on the UI thread.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class ShowActivatingHintTask implements Runnable {

    public final LoginActivity activity;

    @Override
    public final void run() {
        this.activity.statusText.setText(R.string.hint_activating);
    }

    public ShowActivatingHintTask(LoginActivity activity) {
        this.activity = activity;
    }
}
