/*
 * Background loader for the type grid. It fetches rootUrl on the VOD host with the account query
 * and parses Typelist/Types XML. On the UI thread it then appends the items and refreshes the
 * adapter in a single task. Error text is shown as a toast through TypeGridNetworkErrorTask.
 */
package app.vod.ui;

import com.zalvetor.activity.VodTypeGridActivity;

import app.storage.AppConfig;
import app.vod.nav.PageResult;
import app.songdata.XmlPageParser;
import dnet.VideoClient;

import java.util.Collection;
import java.util.Locale;

public final class TypeGridLoadTask implements Runnable {
    public final VodTypeGridActivity activity;

    public TypeGridLoadTask(VodTypeGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String response = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                AppConfig.vodHost + activity.rootUrl, AppConfig.userName, AppConfig.password,
                AppConfig.androidId, "cn", Integer.valueOf(506)));
        // A destroyed activity gets nothing posted, neither items nor an error toast. A null parse
        // result is also dropped silently.
        if (!activity.isDestroyed()) {
            // Responses starting with '-' or '+' are error messages
            if (!response.startsWith("-") && !response.startsWith("+")) {
                // The element tag here is a capitalised Types, unlike the category loader's types.
                final PageResult result = XmlPageParser.parseResultPage(response, "Typelist", "Types");
                if (result != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Items are appended without clearing first, then TypeGridRefreshTask
                            // runs inline within the same posted task.
                            activity.items.addAll((Collection) result.items);
                            new TypeGridRefreshTask(activity).run();
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new TypeGridNetworkErrorTask(activity, response));
            }
        }
    }
}
