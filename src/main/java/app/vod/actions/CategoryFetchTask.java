package app.vod.actions;

import android.text.TextUtils;

import com.prinolix.activity.CategoryActivity;

import app.cache.AppState;
import app.cache.CryptoKeys;
import app.model2.ChannelInfo;
import dnet.VideoClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class CategoryFetchTask implements Runnable {
    public final CategoryActivity activity;

    public CategoryFetchTask(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // getStaticData returns the reply text synchronously, so this runnable belongs on a worker
        // thread, not the UI thread.
        String xml = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", AppState.vodRootUrl, AppState.userName, AppState.userPass, AppState.androidId, AppState.LANGUAGES[AppState.languageIndex], 506));
        // A reply that arrives after the activity is destroyed is dropped without touching the UI.
        if (activity.isDestroyed()) {
            return;
        }
        if (xml.startsWith("-") || xml.startsWith("+")) {
            this.activity.runOnUiThread(new CategoryNetworkErrorNotice(this.activity, xml));
            return;
        }
        byte[] rv = CryptoKeys.KEY;
        ArrayList<ChannelInfo> channelInfos = null;
        // An empty reply leaves channelInfos null, so nothing is posted to the UI.
        if (!TextUtils.isEmpty(xml)) {
            ArrayList<ChannelInfo> parsed = new ArrayList<ChannelInfo>(8);
            try {
                Element element = DocumentHelper.parseText(xml).getRootElement();
                Iterator<Element> elements = element.elementIterator();
                while (elements.hasNext()) {
                    Element file = elements.next();
                    if ("file".equals(file.getName())) {
                        ChannelInfo channelInfo = new ChannelInfo();
                        String name = file.elementTextTrim("name");
                        String url = file.elementTextTrim("url");
                        String icon = file.elementTextTrim("type");
                        channelInfo.name = name;
                        String[] paths = url.split("/");

                        // page URL template: the file name is replaced by the page number
                        String substring = url.substring(0, url.lastIndexOf("/") + 1);
                        channelInfo.url = substring + "%d" + url.substring(url.lastIndexOf("."));

                        channelInfo.logo = icon;
                        // The group is the second-to-last path segment: the URL above splits into
                        // "http:", "", "h", "vod", "xml2", "action", "list.xml", so the group is
                        // "action".
                        channelInfo.group = paths[paths.length - 2];
                        parsed.add(channelInfo);
                        // The type text is stored under the group name; CategoryLoadTask reads it
                        // back by the root's name attribute to fill movie.type.
                        AppState.stringCache.put(channelInfo.group, icon);
                    }
                }
                // The list is published only after the whole loop finishes; any exception leaves
                // channelInfos null, so a partial list is never shown.
                channelInfos = parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (channelInfos != null) {
            final ArrayList<ChannelInfo> loaded = channelInfos;
            // addAll and the refresh run together on the UI thread, so the adapter already holds
            // the new items when notifyDataSetChanged is called.
            activity.runOnUiThread(() -> {
                activity.categories.addAll(loaded);
                new CategoryRefreshTask(this.activity).run();
            });
        }
    }
}
