package app.vod.actions;

import android.text.TextUtils;
import android.util.Base64;

import com.prinolix.activity.DetailActivity;

import app.cache.AppState;
import app.cache.CryptoKeys;
import app.model2.Episode;
import app.model2.PlayItem;
import app.util.AppUtils;
import dnet.VideoClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class DetailLoadTask implements Runnable {
    public final DetailActivity activity;

    public DetailLoadTask(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlayItem item = null;
        activity.url = activity.brief.url;
        // Keeps the path from "vod/xml2/" on and prefixes AppState.vodRootBase; for example,
        // "x/vod/xml2/a/5.xml" becomes vodRootBase + "vod/xml2/a/5.xml". brief.url must contain
        // that marker, because this line runs outside the try.
        activity.url = AppState.vodRootBase + activity.url.substring(activity.url.indexOf("vod/xml2/"));
        // The reply comes back synchronously, so run must be called from a worker thread.
        String data = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", activity.url, AppState.userName, AppState.userPass, AppState.androidId, AppState.LANGUAGES[AppState.languageIndex], 506));
        // A reply arriving after the activity is destroyed is discarded before anything is parsed
        // or stored.
        if (activity.isDestroyed()) {
            return;
        }
        // A reply starting with '-' or '+' is error text: it is shown in a toast and never parsed.
        if (data.startsWith("-") || data.startsWith("+")) {
            activity.runOnUiThread(new NetworkErrorToast(activity, data));
            return;
        }
        byte[] rv = CryptoKeys.KEY;
        if (!TextUtils.isEmpty(data)) {
            try {
                item = new PlayItem();
                Element root = DocumentHelper.parseText(data).getRootElement();
                // The name comes from the root's name attribute, while the type is copied from the
                // brief rather than read from the XML.
                item.name = root.attributeValue("name");
                item.type = activity.brief.type;
                Iterator<Element> elements = root.elementIterator();
                while (elements.hasNext()) {
                    Element child = elements.next();
                    if ("file".equals(child.getName())) {
                        item.videoType = child.elementTextTrim("v_type");
                        item.releaseDate = child.elementTextTrim("releasedate");
                        item.actor = child.elementTextTrim("actor");
                        item.director = child.elementTextTrim("director");
                        item.description = child.elementTextTrim("description");
                        item.img = child.elementTextTrim("Img");
                        String decoded = new String(AppUtils.decrypt(Base64.decode(item.img, Base64.DEFAULT), rv), StandardCharsets.UTF_8);
                        Iterator<Element> linksIterator = child.elementIterator("links");
                        List<Episode> episodeList = new ArrayList<>();
                        while (linksIterator.hasNext()) {
                            Element links = linksIterator.next();
                            if ("links".equals(links.getName())) {
                                Iterator<Element> linkIterator = links.elementIterator("link");
                                Element link = null;
                                while (linkIterator.hasNext()) {
                                    link = linkIterator.next();
                                    Episode episode = new Episode();
                                    episode.serverType = link.elementTextTrim("servertype");
                                    // filmid and the three server fields are Base64 text,
                                    // decrypted with CryptoKeys.KEY and read as UTF-8. A missing
                                    // element or bad data in any of them throws into the catch,
                                    // which discards the item.
                                    episode.filmId = new String(AppUtils.decrypt(Base64.decode(link.elementTextTrim("filmid"), Base64.DEFAULT), rv), StandardCharsets.UTF_8);
                                    episode.filmName = link.elementTextTrim("filmname");
                                    episode.format = link.elementTextTrim("format");
                                    episode.type = link.elementTextTrim("type");
                                    episode.vodId = link.elementTextTrim("vodid");
                                    episode.server1 = new String(AppUtils.decrypt(Base64.decode(link.elementTextTrim("server1"), Base64.DEFAULT), rv), StandardCharsets.UTF_8);
                                    episode.server2 = new String(AppUtils.decrypt(Base64.decode(link.elementTextTrim("server2"), Base64.DEFAULT), rv), StandardCharsets.UTF_8);
                                    episode.server3 = new String(AppUtils.decrypt(Base64.decode(link.elementTextTrim("server3"), Base64.DEFAULT), rv), StandardCharsets.UTF_8);
                                    episode.duration = link.elementTextTrim("duration");
                                    String width = link.elementTextTrim("width");
                                    // An empty width or height becomes 0, while text that is not
                                    // an integer throws NumberFormatException and the whole item
                                    // is dropped.
                                    episode.width = width.isEmpty() ? 0 : Integer.parseInt(width);
                                    String height = link.elementTextTrim("height");
                                    episode.height = height.isEmpty() ? 0 : Integer.parseInt(height);
                                    episodeList.add(episode);
                                }
                            }
                        }
                        item.episodes = episodeList;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Resetting to null makes a parse failure act like an empty reply: nothing is
                // stored in the activity or database and nothing is posted.
                item = null;
            }
        }
        if (item != null) {
            activity.playItem = item;
            // Episodes are appended to those the activity already holds, and the stored count is
            // the count after appending.
            final PlayItem loaded = item;
            // For example, with 3 episodes already held and 10 parsed, 13 goes into
            // episode_updated and the list grows to 13 on the UI thread.
            final int episodeCount = activity.episodes.size() + loaded.episodes.size();
            // The info row keyed by img is updated when hasInfo finds it and inserted otherwise.
            if (AppState.database.hasInfo(item.img)) {
                AppState.database.getWritableDatabase().execSQL("update info set episode_updated=? where img=?", new Object[]{episodeCount, item.img});
            } else {
                AppState.database.getWritableDatabase().execSQL("insert into info(img, episode_updated) values(?,?)", new Object[]{item.img, episodeCount});
            }
            // The UI update is posted only after playItem and the info row are in place; the
            // episodes are appended on the UI thread.
            activity.runOnUiThread(() -> {
                activity.episodes.addAll(loaded.episodes);
                // DetailUiUpdater runs inline after addAll, so it sees the enlarged episode list.
                new DetailUiUpdater(activity).run();
            });
        }
    }
}
