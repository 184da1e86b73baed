/*
 * Forwards each app click from AppPackageAdapter to AppUtils.launchApp with the clicked package
 * name, passing the held AllAppActivity along.
 */
package app.task;

import app.ui.list.AppPackageAdapter;
import app.util.AppUtils;

import com.zalvolio.iptvgo.activity.AllAppActivity;

public final class AllAppListener implements AppPackageAdapter.OnAppClickListener {

    public final AllAppActivity activity;

    @Override
    public void onAppClick(String packageName) {
        AppUtils.launchApp(this.activity, packageName);
    }

    public AllAppListener(AllAppActivity activity) {
        this.activity = activity;
    }
}
