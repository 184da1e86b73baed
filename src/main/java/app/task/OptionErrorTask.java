/*
 * Runnable that toasts the option-error string with the integer option appended in decimal on
 * LoginActivity. Example: option 3 shows the string followed directly by 3, with no separator.
 */
package app.task;

import android.app.Activity;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class OptionErrorTask implements Runnable {
    public final LoginActivity activity;
    public final int option;

    @Override
    public final void run() {
        Activity activity = this.activity;
        int option = this.option;
        AppUtils.showToast(activity, activity.getString(R.string.hint_option_error) + option);
    }

    public OptionErrorTask(LoginActivity activity, int option) {
        this.activity = activity;
        this.option = option;
    }
}
