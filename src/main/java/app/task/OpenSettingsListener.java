/*
 * Click handler that starts the system settings screen through the android.settings.SETTINGS
 * intent action from the held SettingsActivity, which must not be null.
 */
package app.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalvolio.iptvgo.activity.SettingsActivity;

import java.util.Objects;

public final class OpenSettingsListener implements View.OnClickListener {
    public final SettingsActivity activity;

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        Objects.requireNonNull(activity);
        activity.startActivity(new Intent("android.settings.SETTINGS"));
    }

    public OpenSettingsListener(SettingsActivity activity) {
        this.activity = activity;
    }
}
