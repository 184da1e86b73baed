/*
 * Background task that asks DualClient.icEmergency for update information. A usable reply stores
 * the name, password and token in preferences, AppConfig and AppState, then posts
 * EmergencyUpdateTask with the reply's type and url. An error reply posts
 * LoginNetworkErrorRunnable instead. LoginShowTask is posted last after each of these outcomes.
 */
package app.task;

import app.data.AppConfig;
import app.data.XmlParser;

import com.zalvolio.iptvgo.activity.LoginActivity;

import app.util.AppUtils;

import dnet.DualClient;

import java.util.Map;

import app.cache.AppState;

public final class LoginEmergencyTask implements Runnable {
    public final LoginActivity activity;
    public final String username;
    public final String password;
    public final String mac;

    public LoginEmergencyTask(LoginActivity activity, String name, String pass, String mac) {
        this.activity = activity;
        this.username = name;
        this.password = pass;
        this.mac = mac;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String name = this.username;
        String pass = this.password;
        String token = this.mac;
        String response = DualClient.icEmergency();
        // As elsewhere, a reply starting with "-" or "+" is an error whose text goes to the
        // network error runnable.
        if (!response.startsWith("-") && !response.startsWith("+")) {
            Map<String, String> info = XmlParser.parseUpdateInfo(response);
            // When parseUpdateInfo returns null, nothing is saved and neither the update nor the
            // error task is posted; only LoginShowTask follows.
            if (info != null) {
                String type = info.get("type");
                String url = info.get("url");
                AppUtils.putString(this.activity, "name", name);
                AppUtils.putString(this.activity, "pass", pass);
                // The mac value is saved under the "mac" key and also becomes the androidId in
                // both AppConfig and AppState.
                AppUtils.putString(this.activity, "mac", token);
                AppConfig.userName = name;
                AppConfig.password = pass;
                AppConfig.androidId = token;
                AppState.userName = name;
                AppState.userPass = pass;
                AppState.androidId = token;
                this.activity.runOnUiThread(new app.task.EmergencyUpdateTask(this.activity, type, url));
            }
        } else {
            this.activity.runOnUiThread(new LoginNetworkErrorRunnable(this.activity, response));
        }
        this.activity.runOnUiThread(new LoginShowTask(this.activity));
    }
}
