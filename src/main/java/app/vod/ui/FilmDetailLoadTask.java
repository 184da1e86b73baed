/*
 * Fetches a film's PlayInfo by its playid on a worker thread and drives the detail screen from it.
 * The first film element becomes filmDetailMap and is bound by FilmDetailBindTask. For productType
 * 1, a description is built from the director, type, area, year and content fields. Then the
 * episodes under playurl are parsed and appended on the UI thread, and the last watched episode is
 * read from the record table so FilmDetailPlayTask can scroll to it. An error response posts
 * FilmNetworkErrorTask instead.
 */
package app.vod.ui;

import android.database.Cursor;
import android.text.TextUtils;

import com.zalvetor.activity.VodFilmDetailActivity;
import com.zalvolio.iptvgo.R;

import app.vod.nav.PageResult;
import app.songdata.XmlPageParser;
import app.storage.AppConfig;
import app.storage.VodDatabase;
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

public final class FilmDetailLoadTask implements Runnable {

  private final VodFilmDetailActivity activity;

  public FilmDetailLoadTask(VodFilmDetailActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("unchecked")
  @Override public final void run() {
    VodFilmDetailActivity a = activity;
    String filmBr = a.filmBrief.get("playid");
    String response = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", TextHelper.appendBoth(new StringBuilder(), AppConfig.vodHost, filmBr), AppConfig.userName, AppConfig.password, AppConfig.androidId, "cn", 506));
    // Checked after the blocking request, so no UI work is posted for a destroyed activity.
    if (a.isDestroyed()) {
      return;
    }
    Runnable postTask;
    // A leading "-" or "+" marks an error text from the client.
    if (response.startsWith("-") || response.startsWith("+")) {
      postTask = new FilmNetworkErrorTask(a, response);
    } else {
      PageResult parsed = XmlPageParser.parseResultPage(response, "PlayInfo", "film");
      if (parsed != null) {
        Iterator<Map<String, String>> iterator = ((List) parsed.items).iterator();
        // Only the first film element is used. An empty list leaves filmDetailMap as it was and
        // binds nothing.
        if (iterator.hasNext()) {
          Map<String, String> item = iterator.next();
          a.filmDetailMap = item;
          if (a.productType == 1) {
            // Each resource label is followed by its value, one pair per line, with the content
            // field alone on the last line.
            String desc = String.format("%s%s\n%s%s\n%s%s\n%s%s\n%s", a.getString(R.string.txt_vod_director), a.filmDetailMap.get("director"), a.getString(R.string.txt_vod_type), a.filmDetailMap.get("type"), a.getString(R.string.txt_vod_area), a.filmDetailMap.get("area"), a.getString(R.string.txt_vod_year), a.filmDetailMap.get("year"), a.filmDetailMap.get("content"));
            a.filmDetailMap.put("description", desc);
          }
          a.runOnUiThread(new FilmDetailBindTask(a));
        }
      }
      // Other product types stop here, so for them neither an episode list nor any postTask is
      // posted.
      if (a.productType != 1) {
        return;
      }
      List<Map<String, String>> episodes = null;
      if (!TextUtils.isEmpty(response) && !TextUtils.isEmpty("PlayInfo") && !TextUtils.isEmpty("playurl") && !TextUtils.isEmpty("playid")) {
        List<Map<String, String>> states = new ArrayList<>();
        try {
          Document document = DocumentHelper.parseText(response);
          Element root = document.getRootElement();
          if (root.getName().equals("PlayInfo")) {
            Iterator<Element> iterator1 = root.elementIterator();
            while (iterator1.hasNext()) {
              Element currentElement = iterator1.next();
              // Episodes are the playid elements inside playurl; each one becomes a map of its
              // child tag names to their text.
              if (currentElement.getName().equals("playurl")) {
                Iterator<Element> iterator2 = currentElement.elementIterator();
                while (iterator2.hasNext()) {
                  Element childElement = iterator2.next();
                  if (childElement.getName().equals("playid")) {
                    Map<String, String> state = new HashMap<>();
                    Iterator<Element> iterator3 = childElement.elementIterator();
                    while (iterator3.hasNext()) {
                      Element grandChild = iterator3.next();
                      state.put(grandChild.getName(), grandChild.getText());
                    }
                    states.add(state);
                  }
                }
              }
            }
            // Set only when the root is PlayInfo. A parse exception leaves episodes null, and the
            // method returns without posting anything.
            episodes = states;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (episodes == null) {
        return;
      }
      final List<Map<String, String>> loaded = episodes;
      // Episodes are appended, not replaced, and the episode adapter is refreshed inline.
      a.runOnUiThread(() -> {
        a.episodes.addAll(loaded);
        new FilmDetailRefreshTask(a).run();
      });
      VodDatabase database = AppConfig.database;
      String dbSource1 = a.dbSource;
      String dbId = a.filmId;
      int watching = 0;
      // Record rows are keyed as source + "_" + filmId; for example, source "abc" and id "42" give
      // "abc_42".
      if (database.isRecorded(dbSource1, dbId)) {
        String main = TextHelper.concat3(dbSource1, "_", dbId);
        Cursor cursor = database.getReadableDatabase().rawQuery("select episode_watched from record where main = ?", new String[]{main});
        // If several rows match, the last row's value wins. If none match, watching stays 0.
        while (cursor.moveToNext()) {
          watching = cursor.getInt(cursor.getColumnIndex("episode_watched"));
        }
        cursor.close();
      }
      // The trial and selected episodes both start at the last watched one, default 0, which
      // FilmDetailPlayTask then scrolls to.
      a.trialEpisode = watching;
      a.selectedEpisode = watching;
      postTask = new FilmDetailPlayTask(a);
    }
    // Posts either the error task or FilmDetailPlayTask, whichever branch set postTask.
    a.runOnUiThread(postTask);
  }
}
