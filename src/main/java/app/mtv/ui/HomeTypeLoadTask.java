/*
 * Fetches the home type list from the server and fills the shared SongState lookup tables from it.
 * run builds a query URL from the stored credentials and blocks on VideoClient.getStaticData; it
 * then posts UI work back through runOnUiThread. A reply starting with '-' or '+' is shown as an
 * error through HomeNetworkErrorTask. Any other non-empty reply is parsed as XML: each Types
 * element supplies a type, area and genre that are added to SongState, and an entry tagged all
 * sets the singer page URL format.
 */
package app.mtv.ui;

import android.text.TextUtils;

import app.songdata.SongState;
import app.storage.AppConfig;

import com.torranex.activity.MtvHomeActivity;

import dnet.VideoClient;

import java.util.Iterator;
import java.util.Locale;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class HomeTypeLoadTask implements Runnable {
    public final MtvHomeActivity activity;

    public HomeTypeLoadTask(MtvHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Every request fixes the language to cn and the version to 506.
        final String url = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                SongState.ktvHomeUrl, AppConfig.userName, AppConfig.password, AppConfig.androidId, "cn", 506);
        String data = VideoClient.getStaticData(url);
        // The activity may have closed during the blocking request; returning here avoids posting
        // UI work to a destroyed activity.
        if (activity.isDestroyed()) {
            return;
        }
        if (data.startsWith("-") || data.startsWith("+")) {
            activity.runOnUiThread(new HomeNetworkErrorTask(activity, data));
        } else if (!TextUtils.isEmpty(data)) {
            try {
                final Element root = DocumentHelper.parseText(data).getRootElement();
                // Any root name other than Typelist leaves SongState untouched and raises no
                // error.
                if (root.getName().equals("Typelist")) {
                    for (final Iterator i = root.elementIterator(); i.hasNext(); ) {
                        final Element element = (Element) i.next();
                        if (element.getName().equals("Types")) {
                            // Fields missing from an entry stay null.
                            String type = null, tag = null, area = null, genre = null, url2 = null;
                            for (final Iterator j = element.elementIterator(); j.hasNext(); ) {
                                final Element node = (Element) j.next();
                                switch (node.getName()) {
                                    case "type":
                                        type = node.getText();
                                        break;
                                    case "tag":
                                        tag = node.getText();
                                        break;
                                    case "area":
                                        area = node.getText();
                                        break;
                                    case "genre":
                                        genre = node.getText();
                                        break;
                                    case "link":
                                        String temp = node.getText();
                                        // Keeps the link up to and including its last slash and
                                        // appends a page placeholder; a link a/b/1.xml becomes the
                                        // format a/b/%d.xml.
                                        url2 = temp.substring(0, temp.lastIndexOf("/") + 1) + "%d.xml";
                                        break;
                                }
                            }
                            // The entry tagged all sets SongState.singerUrlFormat, and a later all
                            // entry overwrites an earlier one.
                            if (tag.equals("all")) {
                                SongState.singerUrlFormat = url2;
                            }
                            // Area and genre are recorded only for entries that have a type, each
                            // one independently; SingerSearchTask later looks them up in these
                            // maps by a singer's sort value.
                            if (!TextUtils.isEmpty(type)) {
                                if (!TextUtils.isEmpty(area)) {
                                    SongState.areas.add(area);
                                    SongState.areaByType.put(type, area);
                                }
                                if (!TextUtils.isEmpty(genre)) {
                                    SongState.genres.add(genre);
                                    SongState.genreByType.put(type, genre);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
