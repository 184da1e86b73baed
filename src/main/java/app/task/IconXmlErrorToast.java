/*
 * Runnable that toasts, for a short time, the icon-xml error string joined with msg, which
 * IconUpdateTask passes as the error reply text; it calls Toast directly rather than
 * AppUtils.showToast.
 */
package app.task;

import android.app.Activity;
import android.widget.Toast;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

public final class IconXmlErrorToast implements Runnable {

    public final LoginActivity activity;
    public final String msg;

    @Override
    public final void run() {
        Activity activity = this.activity;
        String msg = this.msg;
        Toast.makeText(activity, String.format("%s%s", activity.getString(R.string.hint_iconxml_error), msg), Toast.LENGTH_SHORT).show();
    }

    public IconXmlErrorToast(LoginActivity activity, String msg) {
        this.activity = activity;
        this.msg = msg;
    }
}
