/*
 * Dialog click handler that starts the home activity's update with the "type" and "url" entries of
 * the map, whichever button was pressed. A missing key is passed on as null.
 */
package app.task;

import android.content.DialogInterface;

import com.zalvolio.iptvgo.activity.HomeActivity;

import java.util.Map;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;
    public final Map params;

    public HomeDialogClickListener(HomeActivity activity, Map params) {
        this.activity = activity;
        this.params = params;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startUpdate((String) this.params.get("type"), (String) this.params.get("url"));
    }
}
