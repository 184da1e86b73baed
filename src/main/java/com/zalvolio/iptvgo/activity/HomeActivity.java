/*
 * Runs the home screen of a TV streaming client: it draws the menu tiles, account and network
 * details, and starts background work that talks to the service. initialize wires the view and
 * then hands the network jobs to a cached thread pool. Those jobs are authentication, channel
 * filtering, the update check, the notice text, the VOD product list and the favorites sync. A
 * two-thread scheduler refreshes the clock every minute and the program guide every ten minutes.
 * Results come back to the UI through runOnUiThread or through EventMessage events on EventBus,
 * whose subscription is held only between onStart and onStop. Several static caches are shared
 * with other screens, and AppConfig.startTime and canInstall gate what onClick allows.
 */
package com.zalvolio.iptvgo.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.util.AppUtils;

import com.prinolix.activity.CategoryActivity;
import com.zalvolio.iptvgo.R;

import app.net.download.Downloader;
import app.http.HttpRequest;
import app.task.ExitDialogListener;
import app.task.RetryClickListener;
import app.task.HomeFocusRunnable;
import app.task.PushTextUpdater;
import app.task.HomeDialogClickListener;
import app.task.HomeExitClickListener;
import app.task.BaseLocaleActivity;
import app.task.NoOpHomeCallback;
import app.task.HomeDialogCancelListener;
import app.task.HomeHideRunnable;
import app.data.EpgCache;
import app.data.AppConfig;
import app.data.XmlParser;
import app.playlist.Store;
import app.playlist.Config;
import app.playlist.Channel;
import app.cache.AppState;
import app.cache.CacheDatabase;
import app.cache.CryptoKeys;
import app.songdata.SongState;
import app.songdata.SongDbHelper;
import app.storage.VodDatabase;
import app.server2.StreamServer;
import app.text.TextHelper;

import dnet.DualClient;
import dnet.ITellPercent;
import dnet.VideoClient;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class HomeActivity extends BaseLocaleActivity implements View.OnClickListener, ITellPercent {
    public static final int DEFAULT_MODE = 0;
    /**
     * Created in initialize and shut down in onDestroy; each server call is submitted here so that
     * it stays off the main thread.
     */
    public ExecutorService executor;
    /**
     * Shows the download percent of an update; onMessageEvent hides it once the value reaches 100.
     */
    public ProgressBar updateProgress;
    /**
     * Holds an update offer found while install permission was still missing, so onClick can show
     * it later; onMessageEvent sets it back to null once the dialog is shown.
     */
    public Map<String, String> updateInfo;
    /**
     * Content URI of the downloaded APK, set by verifyUpdatePackage or saveUpdateApk just before
     * event 2 and read by installUpdatePackage.
     */
    public Uri apkUri;
    /**
     * True once the app may install packages; checkConfiguration and onClick read it to decide
     * whether an update prompt can be shown now.
     */
    public boolean canInstall;
    /**
     * Handle for the once-a-minute clock refresh; onDestroy cancels it.
     */
    public ScheduledFuture<?> clockTask;
    /**
     * Handle for the ten-minute guide refresh; it stays null when the guide cache was empty at
     * start, so onDestroy checks it first.
     */
    public ScheduledFuture<?> channelTask;
    public ScheduledExecutorService scheduledExecutor;
    /**
     * Set from the IS_EMERGENCY launch extra; in this mode the server checks return early, clicks
     * are refused and onDestroy ends the process.
     */
    public boolean emergencyMode = false;
    /**
     * True while an update download is running; onClick refuses input until a download path clears
     * it.
     */
    public boolean updating = false;
    /**
     * Last code from DualClient.icAuth; the error toasts append it, so it is kept after the
     * background attempt ends.
     */
    public int authResult;
    /**
     * Local stream server started at the end of initialize and stopped in onDestroy.
     */
    public StreamServer streamServer;
    /**
     * Collects the vod_addr and ktv_addr entries from loadVodProductsFromServer; the iv_app tile
     * passes the list to AllAppActivity as a Serializable extra.
     */
    public final List<Map<String, String>> vodProducts = new ArrayList();

    /**
     * Message posted on EventBus and handled by onMessageEvent: type 1 carries an update map, type
     * 2 carries null and asks for install, type 3 carries an Integer percent.
     */
    public static class EventMessage {
        public final int type;
        public final Object data;

        public EventMessage(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Runs on a scheduler thread, so it moves the TextView change to the UI thread.
     */
    private void refreshClock() {
        runOnUiThread(() -> updateTimeView());
    }

    /**
     * Compares canonical paths so that names containing ".." or symlinks that resolve outside
     * getFilesDir() give false; the trailing separator keeps a sibling such as "files2" from
     * matching. Any IOException also gives false.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String base = getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches the product list and fills vodProducts, the favorite database keys and the karaoke
     * home URL, and downloads each icon not yet cached. A reply starting with "-" or "+" counts as
     * failure and is retried once; any other reply is parsed once and the loop ends.
     */
    private void loadVodProductsFromServer() {
        int retry = 0;
        while (retry < 2) {
            String rawPlaylist = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", app.storage.AppConfig.vodRootUrl,
                    app.storage.AppConfig.userName, app.storage.AppConfig.password, app.storage.AppConfig.androidId, "cn", 506));
            if (rawPlaylist.startsWith("-") || rawPlaylist.startsWith("+")) {
                retry++;
                continue;
            } else {
                List<Map<String, String>> xmlList;
                String localPath;
                File cacheFile;
                // Entries are taken from vod_addr elements under vod_addrs; a null result means
                // the list is missing and nothing is added.
                xmlList = XmlParser.parseElementList(rawPlaylist, "vod_addrs", "vod_addr");
                if (xmlList != null) {
                    vodProducts.addAll(xmlList);
                    for (Map<String, String> product : xmlList) {
                        // Each VOD product's "db" value is recorded so that favorites for that
                        // database can be matched later.
                        app.storage.AppConfig.favoriteKeys.add(product.get("db"));
                        localPath = product.get("icon");
                        cacheFile = new File(getFilesDir(), localPath);
                        // An icon is fetched only when its path stays inside the files directory
                        // and it is not already on disk, so each icon downloads once.
                        if (isInsideFilesDir(cacheFile) && !cacheFile.exists()) {
                            Downloader.download(app.storage.AppConfig.vodHost + localPath, cacheFile, null, null);
                        }
                    }
                }
                // Karaoke entries come from the same reply under ktv_addr; their icons are fetched
                // from ktvBaseUrl rather than vodHost.
                List<Map<String, String>> ktvCategories = XmlParser.parseElementList(rawPlaylist, "vod_addrs", "ktv_addr");
                if (ktvCategories != null) {
                    vodProducts.addAll(ktvCategories);
                    for (Map<String, String> product : ktvCategories) {
                        localPath = product.get("icon");
                        cacheFile = new File(getFilesDir(), localPath);
                        if (isInsideFilesDir(cacheFile) && !cacheFile.exists()) {
                            Downloader.download(SongState.ktvBaseUrl + localPath, cacheFile, null, null);
                        }
                    }
                    // The first karaoke entry's "addr" becomes the karaoke home, so for ktvBaseUrl
                    // "host:8080" and addr "/ktv/home" the result is "host:8080/ktv/home".
                    SongState.ktvHomeUrl = SongState.ktvBaseUrl + ktvCategories.get(0).get("addr");
                }
                break;
            }
        }
    }

    /**
     * Runs on the executor and sets AppConfig.startTime as the auth state: 0 means pending, -1
     * means failed, and a current time in millis means authorized. onClick reads these values to
     * gate the tiles. The same time stamps the refresh clocks of the other caches.
     */
    private void authenticateSession() {
        if (emergencyMode) {
            return;
        }
        // Reset to 0 first, so that clicks made during the attempt show the "authing" hint instead
        // of using an old result.
        AppConfig.startTime = 0L;
        // Makes up to two attempts and stops early on 0; if the activity is destroyed in between,
        // it returns before touching the UI.
        for (int i = 0; i < 2; i++) {
            authResult = DualClient.icAuth();
            if (isDestroyed()) {
                return;
            }
            if (authResult == 0) {
                break;
            }
        }

        // Only 0 counts as success; -2 and 3 have their own toasts and every other code shows the
        // generic error with the code appended.
        if (authResult == 0) {
            runOnUiThread(this::showAuthorized);
            AppState.lastUpdateTime = AppConfig.startTime = System.currentTimeMillis();
            SongState.lastUpdateTime = AppConfig.startTime;
            Config.expireTime = AppConfig.startTime;
        } else if (authResult == -2) {
            runOnUiThread(this::showAuthIpError);
            AppConfig.startTime = -1L;
        } else if (authResult == 3) {
            runOnUiThread(this::showAuthTimeout);
            AppConfig.startTime = -1L;
        } else {
            runOnUiThread(this::showAuthOtherError);
            AppConfig.startTime = -1L;
        }

        // After each attempt, success or not, the same state code from DualClient is copied into
        // five shared fields so that the other screens see one value.
        Config.fakeOption = AppConfig.selectedPlaybackPosition = DualClient.getStateCode();
        AppState.currentPage = AppConfig.selectedPlaybackPosition;
        app.storage.AppConfig.pendingCount = AppConfig.selectedPlaybackPosition;
        SongState.pageIndex = AppConfig.selectedPlaybackPosition;
    }

    /**
     * Asks DualClient for a comma-separated list of channel names and removes each match from
     * every EpgCache collection, including each group list. Names that are unknown are skipped.
     */
    private void retrieveAuthState() {
        if (emergencyMode) {
            return;
        }
        String filteredIds = DualClient.icFilterChannel();
        String[] channels = filteredIds.split(",");
        int count = 0;
        for (String id : channels) {
            if (EpgCache.channelByName.containsKey(id)) {
                count++;
                com.zalvolio.iptvgo.coredata.Channel channel = EpgCache.channelByName.get(id);
                // A channel must leave the list, the name map, the sorted list, the favorites and
                // every group together, or other screens would still show it.
                EpgCache.channelList.remove(channel);
                EpgCache.channelByName.remove(id);
                EpgCache.sortedChannels.remove(channel);
                EpgCache.favoriteChannels.remove(channel);
                for (List<com.zalvolio.iptvgo.coredata.Channel> groupChannels : EpgCache.channelsByGroup.values()) {
                    groupChannels.remove(channel);
                }
            }
        }
        // Indexes are renumbered only when something was removed; for example, removing the
        // channel at index 2 from indexes 0..4 leaves 0..3 with no gap.
        if (count > 0) {
            int index = 0;
            for (com.zalvolio.iptvgo.coredata.Channel channel : EpgCache.channelList) {
                channel.index = index++;
            }
        }
    }

    /**
     * Marks as favorites the channels whose names appear in the comma-separated "newfav" file
     * written by synchronizeFavorites. A missing or empty file changes nothing, and names not in
     * EpgCache.channelByName are skipped.
     */
    public final void mergeFavoritesAfterSync() {
        String rawFavorites = AppUtils.readText(new File(getFilesDir(), "newfav"));
        if (!TextUtils.isEmpty(rawFavorites)) {
            String[] favorites = rawFavorites.split(",");
            for (String favorite : favorites) {
                if (EpgCache.channelByName.containsKey(favorite)) {
                    com.zalvolio.iptvgo.coredata.Channel channel = EpgCache.channelByName.get(favorite);
                    channel.isFav = true;
                    EpgCache.sortedChannels.add(channel);
                }
            }
        }
    }

    /**
     * Refreshes the program guide at most once every 600000 ms, which is ten minutes and matches
     * the schedule in initialize. With lastUpdateTime still 0 the first call always proceeds. The
     * guide comes either from VideoClient or from a plain HTTP request, depending on
     * AppConfig.autoPlay.
     */
    private void fetchEpgData() {
        long cooldownMillis = EpgCache.lastUpdateTime;
        if (System.currentTimeMillis() - cooldownMillis < 600000) {
            return;
        }
        if (AppConfig.autoPlay) {
            String rawData = VideoClient.getStaticData(
                    String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", AppConfig.allEpgUrl, AppConfig.userName, AppConfig.password,
                            AppConfig.androidId, AppConfig.supportedLanguages[AppConfig.languageIndex], 506));
            // The request can take long, so the guide is not parsed after the activity has been
            // destroyed.
            boolean s = isDestroyed();
            if (s) {
                return;
            }
            // Replies starting with "-" or "+" are failures; the timestamp stays old, so the next
            // scheduled run tries again.
            if (!rawData.startsWith("-")) {
                if (!rawData.startsWith("+")) {
                    XmlParser.parseProgramGuide(rawData);
                    EpgCache.lastUpdateTime = System.currentTimeMillis();
                }
            }
        } else {
            String baseUrl;
            // Language indexes 0 and 1 use the _cn guide file, and every higher index uses the _en
            // file.
            if (AppConfig.languageIndex < 2) {
                baseUrl = "http://guide.example:8380/All_cn.xml";
            } else {
                baseUrl = "http://guide.example:8380/All_en.xml";
            }
            String url = baseUrl.substring(7, baseUrl.indexOf(":", 7));
            baseUrl = baseUrl.replace(url, VideoClient.getPositiveIp(url, 0));
            HttpRequest task = new HttpRequest();
            task.url = baseUrl;
            // Errors go to a no-op callback, so a failed fetch leaves lastUpdateTime unchanged and
            // the next tick retries.
            task.setErrorCallback(NoOpHomeCallback.instance);
            task.setResponseCallback(response -> applyChannelList(response));
            task.execute();
        }
    }

    /**
     * Response callback of the HTTP guide fetch; only a successful reply with a body is parsed and
     * stamps EpgCache.lastUpdateTime.
     */
    private void applyChannelList(Response response) throws IOException {
        if (response.isSuccessful()) {
            if (response.body() != null) {
                String rawXml = response.body().string();
                boolean s = isDestroyed();
                if (s) {
                    return;
                }
                XmlParser.parseProgramGuide(rawXml);
                EpgCache.lastUpdateTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Asks the upgrade list whether a newer build exists and compares its "vercode" with the 506
     * this build sends as ver. A newer offer is posted as event 1 when install is allowed,
     * otherwise it is parked in updateInfo for onClick.
     */
    private void checkConfiguration() {
        if (emergencyMode) {
            return;
        }
        String rawVersion = VideoClient.getStaticData(
                String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d&package=%s", AppConfig.upgradeListUrl, AppConfig.userName, AppConfig.password,
                        AppConfig.androidId, AppConfig.supportedLanguages[AppConfig.languageIndex], 506, "com.zalvolio.iptvgo"));
        boolean s = isDestroyed();
        if (s) {
            return;
        }
        if (rawVersion.startsWith("-")) {
            return;
        }
        if (rawVersion.startsWith("+")) {
            return;
        }
        // A null result from parseUpdateInfo means no offer; a map without "vercode" fails at
        // requireNonNull, and a non-numeric value fails at parseInt.
        Map<String, String> updateData = XmlParser.parseUpdateInfo(rawVersion);
        if (updateData != null) {
            String remoteVersion = updateData.get("vercode");
            Objects.requireNonNull(remoteVersion);
            if (Integer.parseInt(remoteVersion) > 506) {
                // canInstall may still be false when this runs, because onCreate calls
                // requestInstallPermission after initialize has already submitted this task.
                if (canInstall) {
                    EventBus.getDefault().post(new EventMessage(1, updateData));
                } else {
                    updateInfo = updateData;
                }
            }
        }
    }

    /**
     * Downloads a notice as XML and shows the root element's text content through PushTextUpdater
     * on the UI thread. The call is skipped in emergency mode or when no notifyUrl is set; failure
     * replies and parse errors leave the notice unchanged.
     */
    private void fetchPromotionMessage() {
        if (emergencyMode) {
            return;
        }
        if (TextUtils.isEmpty(AppConfig.notifyUrl)) {
            return;
        }
        String rawMessage = VideoClient.getStaticData(
                String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", AppConfig.notifyUrl, AppConfig.userName, AppConfig.password,
                        AppConfig.androidId, AppConfig.supportedLanguages[AppConfig.languageIndex], 506));
        boolean s = isDestroyed();
        if (s) {
            return;
        }
        if (rawMessage.startsWith("-")) {
            return;
        }
        if (rawMessage.startsWith("+")) {
            return;
        }
        String message = null;
        byte[] key = XmlParser.keyBytes;
        if (!TextUtils.isEmpty(rawMessage)) {
            ByteArrayInputStream bs = new ByteArrayInputStream(rawMessage.getBytes());
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Keep DTDs and external entities out of the server's XML
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    factory.setExpandEntityReferences(false);
                }
                Document doc = factory.newDocumentBuilder().parse(bs);
                // getTextContent joins all text under the root, so nested elements give one
                // string.
                message = doc.getDocumentElement().getTextContent();
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
            }
        }
        if (message != null) {
            runOnUiThread(new PushTextUpdater(this, message));
        }
    }

    /**
     * Downloads the update APK through VideoClient.downloadBigFile into apkFile, passing this
     * activity as the progress listener, so tellPercent drives the progress bar. A result of 0 is
     * success and leads to event 2; any other code ends in an error toast.
     */
    private void verifyUpdatePackage(String updateUrl, File apkFile) {
        Locale locale = Locale.ENGLISH;
        Object[] args = new Object[6];
        if (!emergencyMode) {
            // Outside emergency mode the update path is relative to the update server
            String updateSource = AppConfig.upgradeListUrl;
            updateUrl = updateSource.substring(0, updateSource.lastIndexOf("/")) + updateUrl;
        }
        args[0] = updateUrl;
        args[1] = AppConfig.userName;
        args[2] = AppConfig.password;
        args[3] = AppConfig.androidId;
        args[4] = AppConfig.supportedLanguages[AppConfig.languageIndex];
        args[5] = 506;
        // The last argument is 1 in emergency mode and 0 otherwise.
        int result = VideoClient.downloadBigFile(String.format(locale, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", args),
                apkFile.getAbsolutePath(), this, emergencyMode ? 1 : 0);
        // Cleared before the result check, so onClick accepts input again whether the download
        // worked or not.
        updating = false;
        runOnUiThread(new HomeHideRunnable(this));
        if (result != 0) {
            runOnUiThread(() -> showUpdateError(result));
            return;
        }
        apkUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, "com.zalvolio.iptvgo.provider", apkFile) : Uri.fromFile(apkFile);
        EventBus.getDefault().post(new EventMessage(2, null));
    }

    /**
     * Used for update types other than "udp": fetches the APK from the given URL with an
     * HttpRequest, and saveUpdateApk stores the reply.
     */
    private void checkUpdateWithCustomUrl(String updateUrl) {
        HttpRequest task = new HttpRequest();
        task.url = updateUrl;
        task.setResponseCallback(response -> saveUpdateApk(response));
        task.execute();
    }

    /**
     * Writes the HTTP body to sub/update.apk under the external cache dir in 8 KB chunks and then
     * posts event 2 to start the installer. An old file that cannot be deleted, or a parent dir
     * that cannot be made, ends the update without a download.
     */
    private void saveUpdateApk(Response response) {
        if (response.isSuccessful()) {
            if (response.body() != null) {
                File apkFile = new File(getExternalCacheDir(), TextHelper.appendBoth(TextHelper.newBuilder("sub"), File.separator, "update.apk"));
                apkFile.exists();
                if (!(!apkFile.exists()) && !apkFile.delete()) {
                    updating = false;
                    return;
                }
                File parentDir = apkFile.getParentFile();
                Objects.requireNonNull(parentDir);
                if (!parentDir.exists() && !apkFile.getParentFile().mkdirs()) {
                    updating = false;
                    return;
                }
                // try-with-resources closes both streams even when a read or write fails; on
                // IOException no URI is set and no install event is posted.
                try (InputStream is = response.body().byteStream(); OutputStream os = new FileOutputStream(apkFile)) {
                    byte[] buf = new byte[8192];
                    while (true) {
                        int len = is.read(buf);
                        if (-1 == len) {
                            break;
                        }
                        os.write(buf, 0, len);
                    }
                    os.flush();
                    // Same URI choice as verifyUpdatePackage, so the installer gets a content URI
                    // on API 24 and above.
                    if (Build.VERSION.SDK_INT >= 24) {
                        apkUri = FileProvider.getUriForFile(this, "com.zalvolio.iptvgo.provider", apkFile);
                    } else {
                        apkUri = Uri.fromFile(apkFile);
                    }
                    updating = false;
                    EventBus.getDefault().post(new EventMessage(2, null));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Downloads the account's favorites as JSON and replaces every local favorite store with them:
     * live channels, people and films. Live channel ids are also saved to "newfav" and merged into
     * the EPG cache. A reply starting with "-" or "+" only shows a network toast with that reply.
     */
    private void synchronizeFavorites() {
        String session = AppConfig.pdataUrl;
        String url = String.format(Locale.ENGLISH, "%s?which=1&side=download", session);
        String rawFavorites = DualClient.icPData(url, 0);
        boolean s = isDestroyed();
        if (s) {
            return;
        }
        // The local tables are cleared only after a usable reply arrives, so a network failure
        // keeps the existing favorites.
        if (!rawFavorites.startsWith("-") && !rawFavorites.startsWith("+")) {
            AppState.database.getWritableDatabase().execSQL("delete from favorite");
            app.storage.AppConfig.database.getWritableDatabase().execSQL("delete from fav_people");
            app.storage.AppConfig.database.getWritableDatabase().execSQL("delete from fav_film");
            if (Config.database != null) {
                Config.database.clearFavorites();
            }
            if (Store.currentCategory != null) {
                Store.currentCategory.channels.clear();
            }
            try {
                // One base time for the whole list; adding the item index gives every saved entry
                // a distinct value that rises in server order.
                long currentTime = System.currentTimeMillis();
                JSONObject json = new JSONObject(rawFavorites);
                JSONArray favorites = json.getJSONArray("fav");
                StringBuilder channelIds = new StringBuilder();
                for (int i = 0; i < favorites.length(); i++) {
                    JSONObject item = favorites.getJSONObject(i);
                    String type = item.getString("type");
                    int typeInt = -1;
                    // The hash switch only narrows the choice, and equals confirms it; "vod"
                    // becomes 2, "live" becomes 0, "talent" becomes 1, and any other type stays -1
                    // and is ignored.
                    switch (type.hashCode()) {
                        case 116939:
                            if (type.equals("vod")) {
                                typeInt = 2;
                            }
                            break;
                        case 3322092:
                            if (type.equals("live")) {
                                typeInt = 0;
                            }
                            break;
                        case -881086228:
                            if (type.equals("talent")) {
                                typeInt = 1;
                            }
                    }

                    switch (typeInt) {
                        case 0: {
                            String channelId = item.getString("id");
                            channelIds.append(channelId).append(",");
                            // Every Store channel with a matching id is added to the favorite
                            // database and to the current category, so duplicate ids in the store
                            // are all added.
                            Iterator<Channel> iterator = Store.channelList.iterator();

                            while (iterator.hasNext()) {
                                Channel channel = iterator.next();
                                if (channel.id.equals(channelId)) {
                                    Config.database.addFavorite(channel.id);
                                    Store.currentCategory.channels.add(channel);
                                }
                            }
                            break;
                        }
                        case 1: {
                            String talentKey = item.getString("id");
                            String dbName = item.getString("db");
                            String albumKey = item.getString("source");
                            int dbType;
                            // Only the "cr" and "hwk" sources map to a database type; the continue
                            // skips to the next favorite, not just out of the switch.
                            if (albumKey.equals("cr")) {
                                dbType = 0;
                            } else if (albumKey.equals("hwk")) {
                                dbType = 1;
                            } else {
                                continue;
                            }

                            // People without a "details" object are not stored, because the row
                            // needs the talent, tag, picture and play XML fields.
                            if (!item.isNull("details")) {
                                JSONObject details = item.getJSONObject("details");
                                String talentId = details.getString("talent");
                                String seqno = details.getString("tag");
                                String subDir = details.getString("pic");
                                String tag = details.getString("playxml");
                                app.storage.AppConfig.database.addFavoritePerson(dbName, dbType, talentKey, talentId, subDir, tag, seqno, currentTime + (long) i);
                            }
                            break;
                        }
                        case 2: {
                            String filmId = item.getString("id");
                            String dbName = item.getString("db");
                            String dbType = item.getString("source");
                            byte dbTypeInt = -1;
                            switch (dbType.hashCode()) {
                                case 3178858:
                                    if (dbType.equals("gotv")) {
                                        dbTypeInt = 2;
                                    }
                                    break;
                                case 3183:
                                    if (dbType.equals("cr")) {
                                        dbTypeInt = 0;
                                    }
                                    break;
                                case 103740:
                                    if (dbType.equals("hwk")) {
                                        dbTypeInt = 1;
                                    }
                            }

                            // "gotv" entries are stored in the vod cache instead of the film database
                            int sourceType;
                            switch (dbTypeInt) {
                                case 0:
                                    sourceType = 0;
                                    break;
                                case 1:
                                    sourceType = 1;
                                    break;
                                case 2:
                                    sourceType = -1;
                                    break;
                                default:
                                    // An unknown source skips the whole favorite through the
                                    // continue on the outer loop.
                                    continue;
                            }

                            if (!item.isNull("details")) {
                                JSONObject details = item.getJSONObject("details");
                                String title = details.getString("title");
                                String imageUrl = details.getString("pic");
                                String subDir = details.getString("playxml");
                                String fileName = details.has("remark") ? details.getString("remark") : "";
                                String language = details.has("type") ? details.getString("type") : "";
                                // "cr" and "hwk" films go to the film table with their source
                                // type; the -1 case goes through the encrypted cache entry below.
                                if (sourceType != -1) {
                                    app.storage.AppConfig.database.addFavoriteFilm(dbName, sourceType, filmId, title,
                                            imageUrl, subDir, fileName, language, currentTime + (long) i);
                                } else {
                                    try {
                                        // The cache key is language and picture joined by "/", so
                                        // language "en" with picture "a.jpg" gives "en/a.jpg"
                                        // before encryption and Base64.
                                        String key = language + "/" + imageUrl;
                                        // Base64 flag 0 is DEFAULT, which can wrap lines and adds
                                        // a trailing newline; trim removes that end.
                                        String base64 = Base64.encodeToString(AppUtils.encrypt(key.getBytes(), CryptoKeys.KEY), 0).trim();
                                        String appVersion = AppState.vodRootBase;
                                        String path = appVersion + "vod/xml2/" + language + "/" + subDir;
                                        AppState.database.addFavorite("", language, title, base64, path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                // The ids end with a trailing comma, for example "12,34,"; String.split drops the
                // trailing empty piece when mergeFavoritesAfterSync reads the file back.
                String result = channelIds.toString();
                if (!TextUtils.isEmpty(result)) {
                    File saveFile = new File(this.getFilesDir(), "newfav");
                    AppUtils.writeText(result, saveFile);
                }

                // Runs even when no live favorites came back, in which case the file left from an
                // earlier sync, if any, is used.
                mergeFavoritesAfterSync();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // The failure reply itself is appended to the toast text.
            runOnUiThread(() -> showNetworkError(rawFavorites));
        }
    }

    /**
     * Opens the system package installer on apkUri.
     */
    private void installUpdatePackage() {
        Uri apkUri = this.apkUri;
        Intent installIntent = new Intent("android.intent.action.VIEW");
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // 268435456 is FLAG_ACTIVITY_NEW_TASK and 1 is FLAG_GRANT_READ_URI_PERMISSION; the
        // installer needs the read grant to open a FileProvider URI.
        installIntent.addFlags(268435456);
        installIntent.addFlags(1);
        startActivity(installIntent);
    }

    /**
     * Sets canInstall when installs are already possible; otherwise it shows a dialog whose
     * listener handles the next step.
     */
    public final void requestInstallPermission() {
        // Before API 26 there is no per-app unknown-sources permission to check.
        if (Build.VERSION.SDK_INT < 26) {
            canInstall = true;
            return;
        }
        boolean allowed = getPackageManager().canRequestPackageInstalls();
        if (allowed) {
            canInstall = true;
            return;
        }
        // "strictbox" is written by openInstallSettings when the settings screen cannot be opened;
        // once it is set, the app stops asking and treats installs as allowed.
        boolean flag = getSharedPreferences("config", 0).getBoolean("strictbox", false);
        if (flag) {
            canInstall = true;
        } else {
            AppUtils.showDialog(this, "", getString(R.string.hint_need_permission), new RetryClickListener(this));
        }
    }

    /**
     * Builds the screen from the launch intent and the shared caches, then starts the background
     * work. The clock is scheduled before the empty-channel check, so it runs even for a screen
     * with no channels. The network jobs, databases, favorites, caches and the stream server only
     * start when EpgCache.channelList has channels.
     */
    public final void initialize() {
        Intent startIntent = getIntent();
        emergencyMode = startIntent.getBooleanExtra("IS_EMERGENCY", false);
        ((TextView) findViewById(R.id.tv_contact)).setText(EpgCache.contactText);
        TextView pushTextView = findViewById(R.id.tv_push);
        if (!TextUtils.isEmpty(EpgCache.pushText)) {
            pushTextView.setText(EpgCache.pushText);
        }

        TextView accountTextView = (TextView) findViewById(R.id.tv_expire);
        if (TextUtils.isEmpty(EpgCache.epgTime)) {
            accountTextView.setText(R.string.hint_need_re_login);
        } else {
            accountTextView.setText(getString(R.string.txt_expired) + EpgCache.epgTime);
        }

        ((TextView) findViewById(R.id.tv_version)).setText(String.format("v%s", "2026.6.29"));
        ((TextView) findViewById(R.id.tv_account)).setText(AppConfig.userName);
        TextView networkTextView = (TextView) findViewById(R.id.tv_ip);
        // The wired interface is tried first and Wi-Fi second; when IPv6 is in use a label is
        // shown instead of the address.
        String localIp = AppUtils.getIpAddress("eth0");
        if (localIp != null) {
            if (DualClient.getIpVer() == 6) {
                networkTextView.setText(R.string.txt_using_ipv6);
            } else {
                networkTextView.setText(localIp);
            }

            ((ImageView) findViewById(R.id.iv_lan)).setImageResource(R.drawable.ic_lan_foc_24);
        } else {
            String wifiIp = AppUtils.getIpAddress("wlan0");
            if (wifiIp != null) {
                if (DualClient.getIpVer() == 6) {
                    networkTextView.setText(R.string.txt_using_ipv6);
                } else {
                    networkTextView.setText(wifiIp);
                }

                ((ImageView) findViewById(R.id.iv_wifi)).setImageResource(R.drawable.ic_wifi_foc_24);
            } else if (DualClient.getIpVer() == 6) {
                networkTextView.setText(R.string.txt_using_ipv6);
            } else {
                networkTextView.setText(R.string.txt_no_network);
            }

        }
        int langIndex = AppConfig.languageIndex;
        // Index 0 keeps the layout's default images; 1 and 3 each load their own drawable set;
        // every other index, 2 included, uses the _en set. All branches attach the same click
        // listener.
        if (langIndex == 0) {
            ((ImageView) findViewById(R.id.iv_live)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_4k)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_vod)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_backplay)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_localdevice)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_app)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_setting)).setOnClickListener(this);
        } else if (langIndex == 1) {
            ((ImageView) findViewById(R.id.iv_live)).setImageResource(R.drawable.sel_ic_live_bg);
            ((ImageView) findViewById(R.id.iv_live)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_4k)).setImageResource(R.drawable.sel_ic_4k_bg);
            ((ImageView) findViewById(R.id.iv_4k)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_vod)).setImageResource(R.drawable.sel_ic_vod_bg);
            ((ImageView) findViewById(R.id.iv_vod)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_backplay)).setImageResource(R.drawable.sel_ic_backplay_bg);
            ((ImageView) findViewById(R.id.iv_backplay)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_localdevice)).setImageResource(R.drawable.sel_ic_localdevice_bg);
            ((ImageView) findViewById(R.id.iv_localdevice)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_app)).setImageResource(R.drawable.sel_ic_app_bg);
            ((ImageView) findViewById(R.id.iv_app)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_setting)).setImageResource(R.drawable.sel_ic_setting_bg);
            ((ImageView) findViewById(R.id.iv_setting)).setOnClickListener(this);
        } else if (langIndex == 3) {
            ((ImageView) findViewById(R.id.iv_live)).setImageResource(R.drawable.sel_ic_live_jp);
            ((ImageView) findViewById(R.id.iv_live)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_4k)).setImageResource(R.drawable.sel_ic_4k_jp);
            ((ImageView) findViewById(R.id.iv_4k)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_vod)).setImageResource(R.drawable.sel_ic_vod_jp);
            ((ImageView) findViewById(R.id.iv_vod)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_backplay)).setImageResource(R.drawable.sel_ic_backplay_jp);
            ((ImageView) findViewById(R.id.iv_backplay)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_localdevice)).setImageResource(R.drawable.sel_ic_localdevice_jp);
            ((ImageView) findViewById(R.id.iv_localdevice)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_app)).setImageResource(R.drawable.sel_ic_app_jp);
            ((ImageView) findViewById(R.id.iv_app)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_setting)).setImageResource(R.drawable.sel_ic_setting_jp);
            ((ImageView) findViewById(R.id.iv_setting)).setOnClickListener(this);
        } else {
            ((ImageView) findViewById(R.id.iv_live)).setImageResource(R.drawable.sel_ic_live_en);
            ((ImageView) findViewById(R.id.iv_live)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_4k)).setImageResource(R.drawable.sel_ic_4k_en);
            ((ImageView) findViewById(R.id.iv_4k)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_vod)).setImageResource(R.drawable.sel_ic_vod_en);
            ((ImageView) findViewById(R.id.iv_vod)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_backplay)).setImageResource(R.drawable.sel_ic_backplay_en);
            ((ImageView) findViewById(R.id.iv_backplay)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_localdevice)).setImageResource(R.drawable.sel_ic_localdevice_en);
            ((ImageView) findViewById(R.id.iv_localdevice)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_app)).setImageResource(R.drawable.sel_ic_app_en);
            ((ImageView) findViewById(R.id.iv_app)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.iv_setting)).setImageResource(R.drawable.sel_ic_setting_en);
            ((ImageView) findViewById(R.id.iv_setting)).setOnClickListener(this);
        }

        // The local device tile is always hidden here, so onClick's iv_localdevice branch is only
        // reached if another code path shows the tile.
        findViewById(R.id.iv_localdevice).setVisibility(View.GONE);
        // The 4K tile is shown only when the Store has channels.
        if (Store.channelList.isEmpty()) {
            findViewById(R.id.iv_4k).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_4k).setVisibility(View.VISIBLE);
        }
        // Delayed by 500 ms, so the focus runnable runs after the first layout pass.
        findViewById(R.id.iv_live).postDelayed(new HomeFocusRunnable(this), 500);

        ((ImageView) findViewById(R.id.iv_login)).setOnClickListener(this);
        updateProgress = (ProgressBar) findViewById(R.id.pb_download);
        executor = Executors.newCachedThreadPool();
        // In emergency mode the update starts at once, using the type and URL from the launch
        // intent.
        if (emergencyMode) {
            startUpdate(startIntent.getStringExtra("UPDATE_TYPE"), startIntent.getStringExtra("UPDATE_URL"));
        }

        // Two threads, because the clock and the guide refresh can run side by side.
        scheduledExecutor = Executors.newScheduledThreadPool(2);
        clockTask = scheduledExecutor.scheduleAtFixedRate(() -> refreshClock(), 0L, 1L, TimeUnit.MINUTES);
        // With no channels, none of the work below runs; onClick then sends every tile except
        // settings back with a re-login hint.
        if (EpgCache.channelList.isEmpty()) {
            return;
        }

        executor.submit(() -> {
            checkConfiguration();
        });
        executor.submit(() -> {
            fetchPromotionMessage();
        });
        // The guide refresh is only scheduled when a guide is already cached.
        if (!EpgCache.programGuide.isEmpty()) {
            channelTask = scheduledExecutor.scheduleAtFixedRate(() -> {
                fetchEpgData();
            }, 0L, 10L, TimeUnit.MINUTES);
        }

        reauthenticateSession();
        filterChannels();
        // The databases are created here, before startFavoritesSync below submits its task,
        // because synchronizeFavorites writes to AppState.database and
        // app.storage.AppConfig.database.
        AppState.database = new CacheDatabase(getApplicationContext());
        app.storage.AppConfig.database = new VodDatabase(getApplicationContext());
        SongState.dbHelper = new SongDbHelper(getApplicationContext());
        // The karaoke search and singer tables are emptied on each start of this screen.
        SongState.dbHelper.getWritableDatabase().execSQL("delete from search_people");
        SongState.dbHelper.getWritableDatabase().execSQL("delete from search_people_num");
        SongState.dbHelper.getWritableDatabase().execSQL("delete from search_song");
        SongState.dbHelper.getWritableDatabase().execSQL("delete from search_song_num");
        SongState.dbHelper.getWritableDatabase().execSQL("delete from singer_song");
        SongState.dbHelper.getWritableDatabase().execSQL("delete from single_song");
        SongState.dbHelper.getWritableDatabase().execSQL("delete from people");
        if (!TextUtils.isEmpty(app.storage.AppConfig.vodRootUrl)) {
            if (TextUtils.isEmpty(app.storage.AppConfig.vodHost)) {
                // When no vodHost is set, it is taken as everything before the first "/" of
                // vodRootUrl, so "host:8080/vod/list.xml" gives "host:8080"; the karaoke base uses
                // the same host.
                app.storage.AppConfig.vodHost = app.storage.AppConfig.vodRootUrl.substring(0, app.storage.AppConfig.vodRootUrl.indexOf("/"));
                SongState.ktvBaseUrl = app.storage.AppConfig.vodHost;
            }

            executor.submit(() -> {
                loadVodProductsFromServer();
            });
        }

        if (!TextUtils.isEmpty(AppConfig.pdataUrl)) {
            // A full server sync runs on first login, after a device id change or after a user
            // change; otherwise only the saved "newfav" list is merged.
            if (AppConfig.lastAndroidId.equals(AppConfig.androidId)
                    && !getSharedPreferences("config", 0).getBoolean("LoginFirstTime", true)
                    && !startIntent.getBooleanExtra("IS_USER_CHANGED", false)) {
                mergeFavoritesAfterSync();
            } else {
                startFavoritesSync();
                AppUtils.putBoolean(this, "LoginFirstTime", false);
            }
        }

        // Restores the last played channel when it still exists after filtering.
        String lastChannel = getSharedPreferences("config", 0).getString("latestchannel", "");
        if (EpgCache.channelByName.containsKey(lastChannel)) {
            EpgCache.currentChannel = EpgCache.channelByName.get(lastChannel);
        }

        // The file name matches the map key, so each of the four count maps is cleared and
        // reloaded from its own file.
        Map<String, Map<String, Integer>> cacheData = new HashMap();
        cacheData.put("aid", AppConfig.channelNumbers);
        cacheData.put("sid", AppConfig.channelIndexes);
        cacheData.put("vodaid", AppState.countCache);
        cacheData.put("vodsid", AppState.countCacheAlt);
        Iterator<Map.Entry<String, Map<String, Integer>>> iterator = cacheData.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, Integer>> entry = iterator.next();
            entry.getValue().clear();
            String cache = AppUtils.readText(new File(getFilesDir(), entry.getKey()));
            if (!TextUtils.isEmpty(cache)) {
                // Stored as "key,value,key,value,..."
                String[] entries = cache.split(",");
                // For example, "101,3,205,7" loads 101 to 3 and 205 to 7.
                for (int i = 0; i < entries.length; i += 2) {
                    entry.getValue().put(entries[i], Integer.parseInt(entries[i + 1]));
                }
            }
        }

        // Started on the main thread during setup and stopped in onDestroy.
        streamServer = new StreamServer();
        streamServer.startServer();
        File versionFile = new File(getFilesDir(), "mtvrootver");
        String oldVersion = AppUtils.readText(versionFile);
        // The version file is read before and after the asset copy, so the two values show whether
        // the bundled package changed.
        AppUtils.copyAsset(this, "mtvrootver", versionFile);
        String newVersion = AppUtils.readText(versionFile);
        boolean needsUpdate = false;
        // Extraction runs on first install or when the numbers differ; for example an old value of
        // 5 and a new value of 6 triggers extraction.
        if (TextUtils.isEmpty(oldVersion)) {
            needsUpdate = true;
        } else {
            Objects.requireNonNull(newVersion);
            int newVersionCode = Integer.parseInt(newVersion);
            Objects.requireNonNull(oldVersion);
            if (newVersionCode != Integer.parseInt(oldVersion)) {
                needsUpdate = true;
            }
        }

        if (needsUpdate) {
            File file = new File(getFilesDir(), "mtvroot.zip");
            String targetDir = new File(getFilesDir(), "mtvroot").getAbsolutePath();
            AppUtils.copyAsset(this, "mtvroot.zip", file);
            // On a failed unzip the version file is deleted, so the next start sees no old version
            // and extracts again.
            if (!AppUtils.unzip(file, targetDir, null)) {
                versionFile.delete();
            }
        }

        // The subtitle font is unpacked only when the .ttf is missing.
        File fontFile = new File(getFilesDir(), "subfont.ttf");
        if (!fontFile.exists()) {
            File zip = new File(getFilesDir(), "subfont.zip");
            AppUtils.copyAsset(this, "subfont.zip", zip);
            AppUtils.unzip(zip, getFilesDir().getAbsolutePath(), null);
        } else {
            fontFile.getAbsolutePath();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);
        // initialize runs before the permission check, so checkConfiguration may see canInstall as
        // false and park an offer in updateInfo.
        this.initialize();
        this.requestInstallPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets running tasks finish, and those tasks check isDestroyed before touching
        // the UI.
        this.executor.shutdown();
        if (this.clockTask != null) {
            this.clockTask.cancel(true);
        }

        if (this.channelTask != null) {
            this.channelTask.cancel(true);
        }

        if (this.scheduledExecutor != null) {
            this.scheduledExecutor.shutdown();
        }

        if (this.streamServer != null) {
            this.streamServer.stopServer();
        }

        // In emergency mode closing the screen also ends the process.
        if (this.emergencyMode) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * EventBus delivery to this screen is active only while it is started; events posted while it
     * is stopped do not reach it.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the install permission; 0 in grantResults[0] is PERMISSION_GRANTED,
        // and a denial or an empty result opens the system setting instead.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == 0) {
                    canInstall = true;
                    return;
                }
            }

            openInstallSettings();
        }

    }

    /**
     * Opens the unknown-sources setting for this package. If no screen can handle it, installs are
     * treated as allowed and the "strictbox" flag keeps requestInstallPermission from asking
     * again.
     */
    public final void openInstallSettings() {
        Uri packageUri;
        Intent intent;
        try {
            packageUri = Uri.parse("package:com.zalvolio.iptvgo");
            intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageUri);
            this.startActivity(intent);
        } catch (Exception e) {
            this.canInstall = true;
            AppUtils.putBoolean(this, "strictbox", true);
            AppUtils.showToast(this, R.string.hint_permission_error);
        }

    }

    /**
     * If the saved language or font scale differs from the loaded one, the screen restarts through
     * login with auto login forced. For example, a saved lang of "2" against languageIndex 0
     * triggers it.
     */
    @Override
    public void onResume() {
        super.onResume();
        int currentLangCode = Integer.parseInt(this.getSharedPreferences("config", 0).getString("lang", "0"));
        float currentFontSize = Float.parseFloat(this.getSharedPreferences("config", 0).getString("fontsize", "1.0"));
        if (currentLangCode != AppConfig.languageIndex || currentFontSize != AppConfig.fontScale) {
            this.openLoginActivity(true);
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so when "allowexit" is false the back key does nothing on this
        // screen.
        boolean showExitDialog = this.getSharedPreferences("config", 0).getBoolean("allowexit", true);
        if (showExitDialog) {
            AppUtils.showDialog(this, "", this.getString(R.string.hint_exit), ExitDialogListener.INSTANCE);
        }

    }

    /**
     * Clicks pass a fixed order of gates: emergency mode, running update, install permission,
     * pending update offer, the login tile, an empty channel list, then the auth state. Only the
     * settings tile gets past the last two gates, and it still has to pass the earlier ones.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        if (emergencyMode) {
            AppUtils.showToast(this, R.string.hint_emergency_mode);
            return;
        }

        if (updating) {
            AppUtils.showToast(this, R.string.hint_updating);
            return;
        }

        // A missing permission is requested again; if it is still not granted, the click is
        // dropped.
        if (!canInstall) {
            requestInstallPermission();
            if (!canInstall) return;

        }

        // A parked update offer takes the click and is shown instead of opening the tile.
        if (updateInfo != null) {
            EventBus.getDefault().post(new EventMessage(1, updateInfo));
            return;
        }

        if (v.getId() == R.id.iv_login) {
            showReLoginDialog();
            return;
        }

        if (EpgCache.channelList.isEmpty() && v.getId() != R.id.iv_setting) {
            AppUtils.showToast(this, R.string.hint_need_re_login);
            return;
        }

        Intent nextActivity = null;
        // startTime 0 means auth is still running and -1 means it failed; for example, a failure
        // with authResult 5 shows the error text followed by "5".
        if (AppConfig.startTime == 0L) {
            if (v.getId() != R.id.iv_setting) {
                AppUtils.showToast(this, R.string.hint_authing);
                return;
            }
        } else if (AppConfig.startTime == -1L && v.getId() != R.id.iv_setting) {
            String message = this.getString(R.string.hint_auth_other_error);
            AppUtils.showToast(this, message + this.authResult);
            return;
        }

        // An id with no case leaves nextActivity null, and nothing is started.
        switch (v.getId()) {
            case R.id.iv_4k:
                nextActivity = new Intent(this, PlayWithEpgActivity.class);
                break;
            case R.id.iv_app:
                nextActivity = new Intent(this, AllAppActivity.class);
                nextActivity.putExtra("VOD_PRODUCT", (Serializable) this.vodProducts);
                break;
            case R.id.iv_backplay:
                nextActivity = new Intent(this, ChannelActivity.class);
                nextActivity.putExtra("TYPE", 1);
                break;
            case R.id.iv_live:
                nextActivity = new Intent(this, ChannelActivity.class);
                nextActivity.putExtra("TYPE", 0);
                break;
            case R.id.iv_localdevice:
                nextActivity = new Intent();
                nextActivity.setComponent(new ComponentName("com.softwinner.TvdFileManager", "com.softwinner.TvdFileManager.MainUI"));
                nextActivity.setAction("android.intent.action.MAIN");
                break;
            case R.id.iv_setting:
                nextActivity = new Intent(this, SettingsActivity.class);
                break;
            case R.id.iv_vod:
                nextActivity = new Intent(this, CategoryActivity.class);
        }

        if (nextActivity != null) {
            startActivity(nextActivity);
        }

    }

    /**
     * Offers two choices; the cancel and exit listeners handle each answer.
     */
    public final void showReLoginDialog() {
        String title = "";
        String msg = this.getString(R.string.hint_action);
        String yes = this.getString(R.string.hint_re_login);
        String no = this.getString(R.string.hint_re_auth);
        AppUtils.showChoiceDialog(this, title, msg, yes, no, new HomeDialogCancelListener(this), new HomeExitClickListener(this));
    }

    /**
     * Runs authenticateSession on the executor, but only when there are channels.
     */
    public final void reauthenticateSession() {
        if (!EpgCache.channelList.isEmpty()) {
            executor.submit(() -> {
                authenticateSession();
            });
        }

    }

    /**
     * Runs retrieveAuthState on the executor, but only when there are channels.
     */
    public final void filterChannels() {
        if (EpgCache.channelList.isEmpty()) {
            return;
        }
        executor.submit(() -> {
            retrieveAuthState();
        });
    }

    /**
     * Submitted to the executor, because synchronizeFavorites blocks on the network.
     */
    public final void startFavoritesSync() {
        executor.submit(() -> {
            synchronizeFavorites();
        });
    }

    /**
     * true asks the login screen to log in automatically and false asks it not to; this screen
     * then finishes.
     */
    public final void openLoginActivity(boolean hasError) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra(hasError ? "FORCE_AUTO_LOGIN" : "DISABLE_AUTO_LOGIN", true);
        this.startActivity(loginIntent);
        this.finish();
    }

    /**
     * A null type or "udp" downloads through VideoClient into sub/update.apk; any other type
     * fetches customUrl over HTTP. updating is set first and cleared again when the old APK or its
     * folder cannot be handled.
     */
    public final void startUpdate(String updateType, String customUrl) {
        updating = true;
        if (updateType != null) {
            if (!updateType.equals("udp")) {
                executor.submit(() -> {
                    checkUpdateWithCustomUrl(customUrl);
                });
                return;
            }
        }

        // The old APK is removed before the new download starts.
        File apkFile = new File(getExternalCacheDir(), TextHelper.appendBoth(TextHelper.newBuilder("sub"), File.separator, "update.apk"));
        if (apkFile.exists()) {
            if (!apkFile.delete()) {
                updating = false;
                return;
            }
        }

        File parentDir = apkFile.getParentFile();
        Objects.requireNonNull(parentDir);
        if (!parentDir.exists()) {
            if (!apkFile.getParentFile().mkdirs()) {
                updating = false;
                return;
            }
        }

        // The download runs on the executor; apkFile is effectively final, so the lambda can
        // capture it.
        executor.submit(() -> {
            verifyUpdatePackage(customUrl, apkFile);
        });
    }

    private void showAuthorized() {
        AppUtils.showToast(this, R.string.hint_authed);
    }

    private void showAuthIpError() {
        AppUtils.showToast(this, R.string.hint_auth_ip_error);
    }

    private void showAuthTimeout() {
        AppUtils.showToast(this, R.string.hint_auth_timeout_error);
    }

    /**
     * The raw auth code is appended to the message.
     */
    private void showAuthOtherError() {
        String message = this.getString(R.string.hint_auth_other_error);
        AppUtils.showToast(this, message + this.authResult);
    }

    private void showUpdateError(int errorCode) {
        String message = this.getString(R.string.hint_update_error);
        AppUtils.showToast(this, message + errorCode);
    }

    private void showNetworkError(String rawFavorites) {
        String message = this.getString(R.string.hint_check_network);
        AppUtils.showToast(this, message + rawFavorites);
    }

    /**
     * Formats the current time with the shared AppConfig.timeFormat.
     */
    private void updateTimeView() {
        ((TextView) findViewById(R.id.tv_time)).setText(AppConfig.timeFormat.format(Calendar.getInstance().getTime()));
    }

    /**
     * MAIN thread mode runs this on the UI thread even when tellPercent posts from a download
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomeActivity.EventMessage event) {
        boolean shouldHide;
        switch (event.type) {
            case 1:
                Map<String, String> info = (Map) event.data;
                AppUtils.showDialog(this, info.get("message"), this.getString(R.string.hint_update), new HomeDialogClickListener(this, info));
                // Cleared once shown, so the next click opens its tile instead of showing this
                // dialog again.
                updateInfo = null;
                break;
            case 2:
                installUpdatePackage();
                break;
            case 3:
                int progress = (Integer) event.data;
                // 100 or more hides the bar, so it disappears when the download completes.
                shouldHide = progress >= 100;
                updateProgress.setVisibility(shouldHide ? View.INVISIBLE : View.VISIBLE);
                updateProgress.setProgress(progress);
        }

    }

    /**
     * Progress callback from VideoClient.downloadBigFile; it posts a type 3 event.
     */
    public void tellPercent(int percent) {
        EventBus.getDefault().post(new EventMessage(3, percent));
    }
}
