/*
 * Loads the 4K catalogue on a background thread into the static Store. It fetches a playlist and
 * parses it with PlaylistParser, gives each channel an id and indexes it, and builds a favourites
 * category from the ids in the local fav table. It then refreshes the 4K icon archive when the
 * server reports a newer version, and reads per-channel counts from the local aid4k file. Store is
 * appended to, not cleared, so the lists grow on each run. When the steps finish, including after
 * an error reply, finished is set before the callback runs.
 */
package app.task;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import app.data.AppConfig;
import app.data.XmlParser;
import app.playlist.Category;
import app.playlist.Channel;
import app.playlist.Config;
import app.playlist.FavoritesDb;
import app.playlist.PlaylistParser;
import app.playlist.Store;

import com.zalvolio.iptvgo.App;
import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

import app.util.AppUtils;

import dnet.DualClient;
import dnet.VideoClient;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public final class LoginTask implements Runnable {
    public final LoginActivity activity;
    public final String username;
    public final String password;
    public final AtomicBoolean finished;
    public final Runnable callback;
    public final String mac;
    public final boolean forceReload;

    public LoginTask(LoginActivity activity, String name, String pass, AtomicBoolean finished, Runnable callback, String mac, boolean b) {
        this.activity = activity;
        this.username = name;
        this.password = pass;
        this.finished = finished;
        this.callback = callback;
        this.mac = mac;
        this.forceReload = b;
    }

    @Override
    public final void run() {
        LoginActivity activity = this.activity;
        String name = this.username;
        String pass = this.password;
        AtomicBoolean done = this.finished;
        Runnable callback = this.callback;
        String mac = this.mac;
        // The playlist request uses the credentials in AppConfig, while the icon request below
        // uses the name, pass and mac given to the constructor.
        String reqUrl = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", AppConfig.uhd4kUrl, AppConfig.userName, AppConfig.password, AppConfig.androidId, AppConfig.supportedLanguages[AppConfig.languageIndex], 506);
        String response = VideoClient.getStaticData(reqUrl);
        if (!response.startsWith("-") && !response.startsWith("+")) {
            // The loading runnable is posted before parsing starts, so the UI can show progress
            // during the slow steps.
            activity.runOnUiThread(new Login4kLoadingRunnable(activity));
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            try {
                SAXParser parser = parserFactory.newSAXParser();
                // Parser errors are printed and swallowed, and the loop below then works on
                // whatever Store.categories holds.
                parser.parse(new InputSource(new StringReader(response)), new PlaylistParser());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every category goes into hiddenCategories. Each channel's id is
            // "category-channel-0"; for example, category "Sport" and channel "News" give
            // "Sport-News-0". Two same-named channels in one category share an id: the later one
            // replaces the earlier in channelsById, while both stay in channelList.
            for (Category category : Store.categories) {
                Store.hiddenCategories.add(category);
                for (Channel channel : category.channels) {
                    channel.id = category.name + "-" + channel.name + "-0";
                    Store.channelsById.put(channel.id, channel);
                    Store.channelList.add(channel);
                }
            }
            // The favourites category is built only when at least one channel was indexed.
            if (Store.channelsById.size() > 0) {
                Store.currentCategory = new Category();
                Store.currentCategory.name = App.instance.getString(R.string.txt_sort_fav);
                FavoritesDb db = Config.database;
                ArrayList<String> ids = new ArrayList<>();
                try {
                    Cursor cursor = db.db.rawQuery("select * from fav", null);
                    try {
                        while (cursor.moveToNext()) {
                            ids.add(cursor.getString(cursor.getColumnIndex("Id")));
                        }
                        cursor.close();
                    } catch (Throwable th) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                        }
                        throw th;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Favourites keep the table's row order, and stored ids that match no loaded
                // channel are skipped.
                for (String id : ids) {
                    if (Store.channelsById.containsKey(id)) {
                        Store.currentCategory.channels.add(Store.channelsById.get(id));
                    }
                }
                Store.hiddenCategories.add(Store.currentCategory);
            }
            String upgradeUrl = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", Config.iconList4kUrl, name, pass, mac, AppConfig.supportedLanguages[AppConfig.languageIndex], 506);
            String upgradeResponse = VideoClient.getStaticData(upgradeUrl);
            if (!upgradeResponse.startsWith("-") && !upgradeResponse.startsWith("+")) {
                Map upgradeInfo = XmlParser.parseVersionInfo(upgradeResponse);
                // Dots are removed before parsing, so "1.2.3" becomes 123. A missing "ver" or a
                // non-numeric value throws here without being caught, so finished and the callback
                // are then skipped.
                Config.iconVersion = Integer.parseInt(((String) Objects.requireNonNull(upgradeInfo.get("ver"))).replace(".", ""));
                Config.iconUrl = Config.iconList4kUrl.substring(0, Config.iconList4kUrl.lastIndexOf("/")) + ((String) upgradeInfo.get("url"));
                int serverIconVersion = Config.iconVersion;
                String iconUrl = Config.iconUrl;
                SharedPreferences prefs = activity.getSharedPreferences("config", 0);
                // A download is needed when the server version exceeds the saved Icon4KVersion (0
                // if never saved), or when either the zip or the unpacked icon4k folder is
                // missing.
                if (serverIconVersion > prefs.getInt("Icon4KVersion", 0) || !new File(activity.getFilesDir(), "icon4k.zip").exists() || !new File(activity.getFilesDir(), "icon4k").exists()) {
                    File iconFile = new File(activity.getFilesDir(), "icon4k.zip");
                    iconFile.getAbsolutePath();
                    iconFile.exists();
                    // An existing zip is deleted first; if the delete fails, the download is
                    // skipped.
                    if (!iconFile.exists() || iconFile.delete()) {
                        int dlResult = DualClient.icBigFile(iconUrl, iconFile.getAbsolutePath(), null, 0);
                        // The saved version changes only when the download returned 0 and the
                        // unzip succeeded, so a failed attempt is retried on the next run.
                        if (dlResult == 0 && AppUtils.unzip(iconFile, new File(activity.getFilesDir(), "icon4k").getAbsolutePath(), null)) {
                            AppUtils.putInt(activity, "Icon4KVersion", serverIconVersion);
                        }
                    }
                }
            }
            // aid4k holds comma-separated key,count pairs; for example, "a,3,b,5" stores a→3 and
            // b→5. The file must hold an even number of tokens with integer counts, or the loop
            // throws.
            String tsDataPath = AppUtils.readText(new File(activity.getFilesDir(), "aid4k"));
            if (!TextUtils.isEmpty(tsDataPath)) {
                String[] tokens = tsDataPath.split(",");
                int offset = 0;
                while (tokens.length > offset) {
                    Store.channelCounts.put(tokens[offset], Integer.parseInt(tokens[offset + 1]));
                    offset += 2;
                }
            }
        }
        // The flag is set before the callback, so the callback and any thread polling the flag
        // both see the load as finished.
        done.set(true);
        callback.run();
    }
}
