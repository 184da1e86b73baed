/*
 * Runnable that sets LoginActivity's status text to the getting-sort hint string; as a view update
 * it must run on the UI thread.
 */
package app.task;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class ShowGettingSortHintTask implements Runnable {

    public final LoginActivity activity;

    @Override
    public final void run() {
        this.activity.statusText.setText(R.string.hint_getting_sort);
    }

    public ShowGettingSortHintTask(LoginActivity activity) {
        this.activity = activity;
    }
}
