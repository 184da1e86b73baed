/*
 * Loads one page of a category's content list on a worker thread and publishes it to the activity.
 * Responses are cached in pageUrls by page number. A page that arrives after the user has moved to
 * another page is cached but not shown. The XML is parsed inline into a Quad of film maps, page,
 * total and num. The film list is then swapped into contentItems on the UI thread, and pageCount
 * and totalNum are updated.
 */
package app.vod.ui;

import android.text.TextUtils;

import com.zalvetor.activity.VodCategoryActivity;

import app.model.Quad;
import app.storage.AppConfig;
import app.text.TextHelper;

import dnet.VideoClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class CategoryParseTask implements Runnable {

  private final VodCategoryActivity activity;
  private final int page;
  private final String name;

  public CategoryParseTask(VodCategoryActivity activity, int page, String name) {
    this.activity = activity;
    this.page = page;
    this.name = name;
  }

  @SuppressWarnings("unchecked")
  @Override public final void run() {
    VodCategoryActivity a = activity;
    int pageNumber = page;
    String current = name;
    String response;
    // A cached page skips both the network call and the currentPage check below.
    if (a.pageUrls.containsKey(pageNumber)) {
      response = a.pageUrls.get(pageNumber);
    } else {
      response = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", TextHelper.appendBoth(new StringBuilder(), AppConfig.vodHost, current), AppConfig.userName, AppConfig.password, AppConfig.androidId, "cn", 506));
      if (a.isDestroyed()) {
        return;
      }
      // Error responses start with "-" or "+". They are reported through CategoryNetworkHint and
      // never cached.
      if (response.startsWith("-") || response.startsWith("+")) {
        a.runOnUiThread(new CategoryNetworkHint(a, response));
        return;
      }
      a.pageUrls.put(pageNumber, response);
      // Prefetch case: the response is kept for later, but nothing is drawn because another page
      // is on screen.
      if (pageNumber != a.currentPage) {
        return;
      }
    }
    Quad parsed = null;
    if (!TextUtils.isEmpty(response) && !TextUtils.isEmpty("Playlist") && !TextUtils.isEmpty("film")) {
      List<Map<String, String>> videos = new ArrayList<>();
      int responsePage = 0;
      int totalCount = 0;
      int filmCount = 0;
      try {
        Document document = DocumentHelper.parseText(response);
        Element root = document.getRootElement();
        // Any other root name leaves parsed null, and the method returns without changes.
        if (root.getName().equals("Playlist")) {
          Iterator<Element> iterator = root.elementIterator();
          while (iterator.hasNext()) {
            Element currentElement = iterator.next();
            if (currentElement.getName().equals("film")) {
              Map<String, String> film = new HashMap<>();
              Iterator<Element> childIterator = currentElement.elementIterator();
              while (childIterator.hasNext()) {
                Element childElement = childIterator.next();
                // Each child tag of a film becomes a map entry; if a tag name repeats, the last
                // value wins.
                film.put(childElement.getName(), childElement.getText());
              }
              videos.add(film);
            } else if ("page".equals(currentElement.getName())) {
              // page, total and num must parse as integers. A bad value throws, is caught below
              // and drops the whole page.
              responsePage = Integer.parseInt(currentElement.getText());
            } else if ("total".equals(currentElement.getName())) {
              totalCount = Integer.parseInt(currentElement.getText());
            } else if ("num".equals(currentElement.getName())) {
              filmCount = Integer.parseInt(currentElement.getText());
            }
          }
          // Quad order: first the film list, second the page, third the total, fourth the num.
          parsed = new Quad(videos, responsePage, totalCount, filmCount);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (parsed == null) {
      return;
    }
    final List<Map<String, String>> items = (List<Map<String, String>>) parsed.first;
    a.runOnUiThread(new Runnable() {
      @Override public void run() {
        // The list is cleared and refilled on the UI thread, the same thread where the adapter
        // reads it.
        a.contentItems.clear();
        a.contentItems.addAll(items);
      }
    });
    // Posted after the list swap, so the adapter refresh sees the new items.
    a.runOnUiThread(new CategoryRefreshTask(a));
    // third holds the total element and fourth holds num, so pageCount takes total and totalNum
    // takes num.
    a.pageCount = (Integer) parsed.third;
    a.totalNum = (Integer) parsed.fourth;
    a.runOnUiThread(new CategoryRefreshTask2(a));
  }
}
