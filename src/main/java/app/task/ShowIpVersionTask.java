/*
 * Runnable that fills the tv_ip_ver view with the IP-version format string from resources,
 * formatted under Locale.ENGLISH with the value DualClient.getIpVer returns, so that string's
 * placeholder must match the type of that value.
 */
package app.task;

import android.widget.TextView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

import dnet.DualClient;

import java.util.Locale;

public final class ShowIpVersionTask implements Runnable {
    public final LoginActivity activity;

    @Override
    public final void run() {
        LoginActivity activity = this.activity;
        ((TextView) activity.findViewById(R.id.tv_ip_ver)).setText(String.format(Locale.ENGLISH, activity.getString(R.string.txt_logging_ip_version), DualClient.getIpVer()));
    }

    public ShowIpVersionTask(LoginActivity activity) {
        this.activity = activity;
    }
}
