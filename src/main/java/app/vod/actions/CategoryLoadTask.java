package app.vod.actions;

import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.prinolix.activity.CategoryActivity;

import app.cache.AppState;
import app.cache.CryptoKeys;
import app.model2.ChannelInfo;
import dnet.VideoClient;

import java.util.Iterator;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class CategoryLoadTask implements Runnable {
    public final CategoryActivity activity;
    /**
     * Used as the base URL of the request rather than as a display name.
     */
    public final String categoryName;
    public final int page;
    public final ChannelInfo category;

    public CategoryLoadTask(CategoryActivity activity, String categoryName, int page, ChannelInfo category) {
        this.activity = activity;
        this.categoryName = categoryName;
        this.page = page;
        this.category = category;
    }

    @Override
    public final void run() {
        boolean refreshed = false;
        String data = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                this.categoryName, AppState.userName, AppState.userPass, AppState.androidId,
                AppState.LANGUAGES[AppState.languageIndex], 506));
        // Skips all storage and UI work when the activity has been destroyed while the request was
        // in flight.
        if (activity.isDestroyed()) {
            return;
        }
        if (data.startsWith("-") || data.startsWith("+")) {
            this.activity.runOnUiThread(new CategoryNetworkErrorToast(this.activity, data));
            return;
        }
        SQLiteOpenHelper helper = AppState.database;
        byte[] rv = CryptoKeys.KEY;
        if (!TextUtils.isEmpty(data)) {
            try {
                Document document = DocumentHelper.parseText(data);
                Element root = document.getRootElement();
                // The root's name attribute is the category tag; it looks up the type text
                // CategoryFetchTask stored under that group and also keys the page text below.
                String tag = root.attributeValue("name");
                String type = AppState.stringCache.get(tag);
                Iterator<Element> elements = root.elementIterator();
                while (elements.hasNext()) {
                    Element child = elements.next();
                    if ("file".equals(child.getName())) {
                        String title = child.elementTextTrim("name");
                        String img = child.elementTextTrim("img");
                        String url = child.elementTextTrim("url");
                        // Rows are written as they are parsed, so an exception midway keeps the
                        // rows already inserted but skips the reload.
                        helper.getWritableDatabase().execSQL("insert into movie(type, category, name, page, img, url) values(?,?,?,?,?,?)",
                                new Object[] { type, tag, title, this.page, img, url });
                    } else if ("page".equals(child.getName())) {
                        // The page element's text is kept under the category tag in
                        // AppState.stringCacheAlt.
                        AppState.stringCacheAlt.put(tag, child.getText());
                    }
                }
                refreshed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // category is compared by identity, so only the same ChannelInfo object counts. A fetch
        // for a page the user has since left stores its rows without reloading the list.
        if (refreshed && this.category == activity.currentCategory && this.page == activity.currentPage) {
            activity.runOnUiThread(new CategoryReloadTask(this.activity));
        }
    }
}
