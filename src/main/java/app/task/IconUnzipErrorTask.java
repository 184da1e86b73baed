/*
 * Runnable that IconUpdateTask posts to the UI thread when the downloaded icon archive fails to
 * unpack; it toasts the icon-unzip error string on LoginActivity.
 */
package app.task;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

import java.util.Objects;

public final class IconUnzipErrorTask implements Runnable {
    public final LoginActivity activity;

    @Override
    public final void run() {
        LoginActivity activity = this.activity;
        Objects.requireNonNull(activity);
        AppUtils.showToast(activity, R.string.hint_icon_unzip_error);
    }

    public IconUnzipErrorTask(LoginActivity activity) {
        this.activity = activity;
    }
}
