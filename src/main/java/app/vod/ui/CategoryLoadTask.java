/*
 * Fetches a category's filter list off the UI thread and shows it. The raw response is cached in
 * the activity's categoryFilter map under cacheKey, so a repeat load skips the network. A fresh
 * response that starts with "-" or "+" is treated as an error: CategoryNetworkHintTask reports it
 * and nothing is cached. Otherwise the text is parsed as a Typelist of types elements, and the
 * items go to the UI thread, which replaces the filter list and clears the selection.
 */
package app.vod.ui;

import com.zalvetor.activity.VodCategoryActivity;

import app.vod.nav.PageResult;
import app.songdata.XmlPageParser;
import app.storage.AppConfig;
import app.text.TextHelper;

import dnet.VideoClient;

import java.util.Collection;
import java.util.Locale;

public final class CategoryLoadTask implements Runnable {

  private final VodCategoryActivity activity;
  private final String cacheKey;
  private final String name;

  public CategoryLoadTask(VodCategoryActivity activity, String cacheKey, String name) {
    this.activity = activity;
    this.cacheKey = cacheKey;
    this.name = name;
  }

  @SuppressWarnings("unchecked")
  @Override public final void run() {
    VodCategoryActivity a = activity;
    String contentType = cacheKey;
    String current = name;
    String filmTypes;
    if (a.categoryFilter.containsKey(contentType)) {
      filmTypes = a.categoryFilter.get(contentType);
    } else {
      filmTypes = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", TextHelper.appendBoth(new StringBuilder(), AppConfig.vodHost, current), AppConfig.userName, AppConfig.password, AppConfig.androidId, "cn", 506));
      // Checked after the blocking request, so nothing is posted to an activity that has already
      // been destroyed.
      if (a.isDestroyed()) {
        return;
      }
      if (filmTypes.startsWith("-") || filmTypes.startsWith("+")) {
        a.runOnUiThread(new CategoryNetworkHintTask(a, filmTypes));
        return;
      }
      // Only successful responses reach the cache, so an error is fetched again on the next load.
      a.categoryFilter.put(contentType, filmTypes);
    }
    PageResult parsed = XmlPageParser.parseResultPage(filmTypes, "Typelist", "types");
    // A null parse leaves the current filter list as it was.
    if (parsed == null) {
      return;
    }
    final VodCategoryActivity ua = a;
    final PageResult result = parsed;
    a.runOnUiThread(new Runnable() {
      @Override public void run() {
        ua.filterItems.clear();
        ua.filterItems.addAll((Collection) result.items);
        // Both indices drop to -1 so no old position stays highlighted in the new list;
        // CategoryNotifyTask then runs inline, already on the UI thread.
        ua.filterIndex = -1;
        ua.categoryAdapter.selectedPosition = -1;
        new CategoryNotifyTask(ua).run();
      }
    });
  }
}
