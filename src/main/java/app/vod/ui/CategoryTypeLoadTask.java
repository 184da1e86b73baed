/*
 * Background loader for the category screen's type list. It fetches filterUrl from the VOD host
 * with the account query string, parses the Typelist/types XML and hands the items to the UI
 * thread. The list update and CategoryLoadRunnable run inside one posted task, so categories is
 * filled before that runnable runs. Server error text is shown as a toast through
 * CategoryNetworkErrorTask.
 */
package app.vod.ui;

import com.zalvetor.activity.VodCategoryActivity;

import app.storage.AppConfig;
import app.vod.nav.PageResult;
import app.songdata.XmlPageParser;
import dnet.VideoClient;

import java.util.Collection;
import java.util.Locale;

public final class CategoryTypeLoadTask implements Runnable {
    public final VodCategoryActivity activity;

    public CategoryTypeLoadTask(VodCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Locale.ENGLISH keeps the %d value as ASCII digits whatever the device locale is.
        String response = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                AppConfig.vodHost + activity.filterUrl, AppConfig.userName, AppConfig.password,
                AppConfig.androidId, "cn", Integer.valueOf(506)));
        // If the activity was destroyed during the request, the response is dropped and nothing is
        // posted.
        if (!activity.isDestroyed()) {
            // Responses starting with '-' or '+' are error messages
            if (!response.startsWith("-") && !response.startsWith("+")) {
                PageResult result = XmlPageParser.parseResultPage(response, "Typelist", "types");
                // A null parse result leaves the screen unchanged and shows no message.
                if (result != null) {
                    final Collection items = (Collection) result.items;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Items are appended to whatever categories already holds; nothing is
                            // cleared first.
                            activity.categories.addAll(items);
                            new CategoryLoadRunnable(activity).run();
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new CategoryNetworkErrorTask(activity, response));
            }
        }
    }
}
