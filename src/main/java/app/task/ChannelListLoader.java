/*
 * Does the login channel-list fetch and turns the reply into shared static state. It calls
 * DualClient.icChlist and parses the XML reply with DOM. From that it fills the EpgCache channel
 * collections, decrypting per-channel fields, and copies server-supplied addresses into several
 * config holders. Depending on the outcome it queues UI tasks on the LoginActivity: a parse error,
 * a redirect plus re-enable, direct entry to home, or a master connection. After the master
 * connection it submits parallel loaders to activity.executor, which share one LoginReadyTask and
 * three completion flags. Credentials are saved only after a reply that holds channels or push
 * text.
 */
package app.task;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zalvolio.iptvgo.activity.LoginActivity;

import dnet.DualClient;

import app.data.AppConfig;
import com.zalvolio.iptvgo.coredata.Channel;
import app.data.EpgCache;
import app.data.XmlParser;
import app.cache.AppState;
import app.songdata.SongState;
import app.playlist.Config;
import app.playlist.Store;
import app.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ChannelListLoader implements Runnable {
    /**
     * Login screen that receives every UI task; its executor runs the follow-up loaders.
     */
    public final LoginActivity activity;
    /**
     * Passed to icChlist and, after a usable reply, saved under the preference key name and copied
     * into each static holder's userName.
     */
    public final String username;
    public final String password;
    /**
     * Saved under the key mac and copied into each holder's androidId field.
     */
    public final String macAddress;

    @Override
    public final void run() {
        LoginActivity activity = this.activity;
        String username = this.username;
        String password = this.password;
        String macAddress = this.macAddress;
        // Queued before the icChlist call so the hint is up while the request runs.
        activity.runOnUiThread(new ShowActivatingHintTask(activity));
        String response = DualClient.icChlist(username, password, "", activity);
        // Queued after the call returns, whatever the reply was.
        activity.runOnUiThread(new ShowIpVersionTask(activity));
        // A reply starting with '-' or '+' skips all parsing and state changes and goes to the
        // three UI tasks at the end of run. Anything else, including an empty string, is treated
        // as XML.
        if (!response.startsWith("-") && !response.startsWith("+")) {
            if (response.length() > 1000) {
                response.substring(response.length() - 1000);
            }
            // All channel collections and the per-reply strings are reset before parsing, so a
            // failed or partial parse leaves no channels from an earlier login. contactText is not
            // reset here and keeps its old value unless a description node arrives.
            EpgCache.channelList.clear();
            EpgCache.channelByName.clear();
            EpgCache.channelsByGroup.clear();
            EpgCache.favoriteChannels.clear();
            EpgCache.sortedChannels.clear();
            EpgCache.pushText = "";
            EpgCache.epgTime = "";
            EpgCache.returnMessage = "";
            byte[] keyBytes = XmlParser.keyBytes;
            boolean parsed = false;
            // An empty reply leaves parsed false and ends in LoginParseErrorTask.
            if (!TextUtils.isEmpty(response)) {
                parsed = true;
                //注意要关闭该流
                try (InputStream inputStream = new ByteArrayInputStream(response.getBytes())) {
                    try {
                        // A fresh builder per call, non-validating and not namespace-aware by
                        // default. Malformed XML throws SAXException, which is caught below.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
                        Element root = doc.getDocumentElement();
                        // A return root carries only a message. When its first child is named
                        // message, the whole root's text becomes returnMessage and no channels are
                        // added, which later leads to the redirect path.
                        if (root.getNodeName().equals("return")) {
                            Node child = root.getFirstChild();
                            if (child.getNodeName().equals("message")) {
                                String message = root.getTextContent();
                                EpgCache.returnMessage = message;
                            }
                        } else {
                            if (root.getNodeName().equals("videolist")) {
                                Node child = root.getFirstChild();
                                // If the very first child is push, only the push text is taken and
                                // every other element is skipped. With indented XML the first
                                // child is usually a whitespace node named #text, so the loop
                                // below runs instead.
                                if (child.getNodeName().equals("push")) {
                                    String push = child.getTextContent();
                                    EpgCache.pushText = push;
                                } else {
                                    // Each child is dispatched by tag name, and text and comment
                                    // nodes fall through to default. A repeated tag overwrites the
                                    // earlier value, since each case simply assigns.
                                    NodeList nodes = root.getChildNodes();
                                    for (int i = 0; i < nodes.getLength(); i++) {
                                        Node node = nodes.item(i);
                                        switch (node.getNodeName()) {
                                            case "push": {
                                                String s = node.getTextContent();
                                                EpgCache.pushText = s;
                                                break;
                                            }
                                            case "stoptime": {
                                                String s = node.getTextContent();
                                                EpgCache.epgTime = s;
                                                break;
                                            }
                                            case "description": {
                                                String s = node.getTextContent();
                                                EpgCache.contactText = s;
                                                break;
                                            }
                                            case "timestamp": {
                                                String timestamp = node.getTextContent();
                                                // timestamp is in whole seconds. Adding
                                                // AppConfig.timeZoneOffset, scaling to milliseconds
                                                // and subtracting the current time gives the
                                                // milliseconds left until that moment, negative if
                                                // it has passed. Example: timestamp 5000, offset 0
                                                // and now 2,000,000 ms give 5,000,000 − 2,000,000 =
                                                // 3,000,000. parseInt accepts only a plain integer;
                                                // other text throws NumberFormatException, which is
                                                // not among the exceptions caught below.
                                                long value = ((Integer.parseInt(timestamp) + AppConfig.timeZoneOffset)) * 1000L - System.currentTimeMillis();
                                                // The same difference goes to both
                                                // Config.expireTimestamp and
                                                // AppConfig.playbackOffset.
                                                Config.expireTimestamp = AppConfig.playbackOffset = value;
                                                break;
                                            }
                                            case "master": {
                                                String s = node.getTextContent();
                                                AppConfig.masterAddress = s;
                                                break;
                                            }
                                            case "iconlist_addr": {
                                                String s = node.getTextContent();
                                                AppConfig.iconListUrl = s;
                                                break;
                                            }
                                            case "sort_addr": {
                                                String s = node.getTextContent();
                                                AppConfig.sortListUrl = s;
                                                break;
                                            }
                                            case "m3u8_addr": {
                                                String s = node.getTextContent();
                                                // Stored in the app.storage AppConfig, not in the
                                                // app.data AppConfig that most other cases write.
                                                app.storage.AppConfig.baseUrl = s;
                                                break;
                                            }
                                            case "auth_addr":
                                            case "forecast_addr":
                                            case "fake_option_addr": {
                                                node.getTextContent();
                                                break;
                                            }
                                            case "vodroot_addr": {
                                                String s = node.getTextContent();
                                                AppState.vodRootUrl = s;
                                                // The base keeps everything up to and including the
                                                // last slash, so a/b/list.xml gives a/b/. With no
                                                // slash, lastIndexOf returns -1 and the base becomes
                                                // the empty string.
                                                AppState.vodRootBase = AppState.vodRootUrl.substring(0, AppState.vodRootUrl.lastIndexOf("/") + 1);
                                                break;
                                            }
                                            case "vodsearch_addr": {
                                                String s = node.getTextContent();
                                                AppState.vodSearchUrl = s;
                                                break;
                                            }
                                            case "vodroot_addr_futv": {
                                                String s = node.getTextContent();
                                                app.storage.AppConfig.vodRootUrl = s;
                                                break;
                                            }
                                            case "vodsearch_addr_futv": {
                                                String s = node.getTextContent();
                                                app.storage.AppConfig.vodSearchUrl = s;
                                                // One value feeds both the storage config's search
                                                // URL and SongState.
                                                SongState.ktvSearchUrl = s;
                                                break;
                                            }
                                            case "pdata_addr": {
                                                String s = node.getTextContent();
                                                AppConfig.pdataUrl = s;
                                                // The same address is copied into three holders so
                                                // each reads the same value.
                                                AppState.pdataUrl = s;
                                                app.storage.AppConfig.pdataUrl = s;
                                                break;
                                            }
                                            case "vodxml_addr":
                                            case "vodpic_addr": {
                                                node.getTextContent();
                                                break;
                                            }
                                            case "user": {
                                                break;
                                            }
                                            case "contact": {
                                                break;
                                            }
                                            case "allepg_addr": {
                                                String s = node.getTextContent();
                                                AppConfig.allEpgUrl = s;
                                                break;
                                            }
                                            case "last_androidid": {
                                                String s = node.getTextContent();
                                                AppConfig.lastAndroidId = s;
                                                break;
                                            }
                                            case "timeshift_addr": {
                                                String s = node.getTextContent();
                                                AppConfig.timeShiftUrl = s;
                                                break;
                                            }
                                            case "playback_addr": {
                                                String s = node.getTextContent();
                                                AppConfig.playbackUrl = s;
                                                break;
                                            }
                                            case "upgradelist_addr": {
                                                String s = node.getTextContent();
                                                AppConfig.upgradeListUrl = s;
                                                break;
                                            }
                                            case "notify_addr": {
                                                String s = node.getTextContent();
                                                AppConfig.notifyUrl = s;
                                                break;
                                            }
                                            case "uhd4K_addr": {
                                                String s = node.getTextContent();
                                                AppConfig.uhd4kUrl = s;
                                                break;
                                            }

                                            // The 4K entries go into app.playlist Config rather
                                            // than AppConfig.
                                            case "iconlist_4k_addr": {
                                                String s = node.getTextContent();
                                                Config.iconList4kUrl = s;
                                                break;
                                            }
                                            case "pdata_4k_addr": {
                                                String s = node.getTextContent();
                                                Config.pdataUrl = s;
                                                break;
                                            }
                                            case "allepg_4k_addr": {
                                                String s = node.getTextContent();
                                                Config.epgUrl = s;
                                                break;
                                            }


                                            case "time": {
                                                break;
                                            }
                                            case "video": {
                                                NodeList children = node.getChildNodes();
                                                // Each video element becomes one Channel. Unknown
                                                // child tags are ignored, and missing ones leave the
                                                // Channel's defaults in place.
                                                Channel info = new Channel();
                                                for (int j = 0; j < children.getLength(); j++) {
                                                    Node child2 = children.item(j);
                                                    String tag = child2.getNodeName();
                                                    String content = child2.getTextContent();
                                                    // getTextContent is read for every child, including
                                                    // whitespace text nodes, before the tag is checked.
                                                    switch (tag) {
                                                        case "videoid":
                                                            info.videoId = content;
                                                            break;
                                                        case "videoname":
                                                            info.videoName = content;
                                                            break;
                                                        case "ChannelID":
                                                            info.channelId = content;
                                                            break;
                                                        // The encrypted fields url, link, epg, epgurl,
                                                        // playbackurl, bitrate and sort are Base64-decoded,
                                                        // decrypted with XmlParser.keyBytes and read as
                                                        // UTF-8. On any exception only the stack trace is
                                                        // printed; that field stays unset and the channel is
                                                        // still added.
                                                        case "url":
                                                            try {
                                                                byte[] bytes = AppUtils.decrypt(Base64.decode(content, Base64.DEFAULT), XmlParser.keyBytes);
                                                                String url = new String(bytes, StandardCharsets.UTF_8);
                                                                info.url = url;
                                                                break;
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            break;
                                                        case "link":
                                                            try {
                                                                byte[] bytes = AppUtils.decrypt(Base64.decode(content, Base64.DEFAULT), XmlParser.keyBytes);
                                                                String link = new String(bytes, StandardCharsets.UTF_8);
                                                                info.link = link;
                                                                break;
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            break;
                                                        case "epg":
                                                            try {
                                                                byte[] bytes = AppUtils.decrypt(Base64.decode(content, Base64.DEFAULT), XmlParser.keyBytes);
                                                                String epg = new String(bytes, StandardCharsets.UTF_8);
                                                                info.epg = epg;
                                                                break;
                                                            } catch (Exception e2) {
                                                                e2.printStackTrace();
                                                            }
                                                            break;
                                                        case "epgurl":
                                                            try {
                                                                byte[] bytes = AppUtils.decrypt(Base64.decode(content, Base64.DEFAULT), XmlParser.keyBytes);
                                                                String epgUrl = new String(bytes, StandardCharsets.UTF_8);
                                                                info.epgUrl = epgUrl;
                                                                break;
                                                            } catch (Exception e3) {
                                                                e3.printStackTrace();
                                                            }
                                                            break;
                                                        case "playbackurl":
                                                            try {
                                                                byte[] bytes = AppUtils.decrypt(Base64.decode(content, Base64.DEFAULT), XmlParser.keyBytes);
                                                                String playbackUrl = new String(bytes, StandardCharsets.UTF_8);
                                                                info.playbackUrl = playbackUrl;
                                                                break;
                                                            } catch (Exception e4) {
                                                                e4.printStackTrace();
                                                            }
                                                            break;
                                                        case "bitrate":
                                                            try {
                                                                byte[] bytes = AppUtils.decrypt(Base64.decode(content, Base64.DEFAULT), XmlParser.keyBytes);
                                                                String bitrate = new String(bytes, StandardCharsets.UTF_8);
                                                                info.bitrate = bitrate;
                                                                break;
                                                            } catch (Exception e5) {
                                                                e5.printStackTrace();
                                                            }
                                                            break;
                                                        case "sort":
                                                            try {
                                                                byte[] bytes = AppUtils.decrypt(Base64.decode(content, Base64.DEFAULT), XmlParser.keyBytes);
                                                                String sort = new String(bytes, StandardCharsets.UTF_8);
                                                                info.sort = sort;
                                                                break;
                                                            } catch (Exception e6) {
                                                                e6.printStackTrace();
                                                            }
                                                            break;
                                                        // listings is kept as raw text, with no decoding or
                                                        // decryption.
                                                        case "listings":
                                                            info.m3u8 = content;
                                                            break;
                                                    }
                                                }
                                                // index equals the list size before the add, so
                                                // channels are numbered 0, 1, 2 in document order
                                                // and index always matches the list position.
                                                info.index = EpgCache.channelList.size();
                                                EpgCache.channelList.add(info);
                                                // Keyed by channelId, which is read as plain text
                                                // rather than decrypted.
                                                EpgCache.channelByName.put(info.channelId, info);
                                                // sort is a semicolon-separated group list.
                                                // news;sports puts the channel in both groups. news;
                                                // yields only news, because split drops trailing
                                                // empty strings. An empty sort puts the channel in a
                                                // group keyed by the empty string.
                                                String[] groups = info.sort.split(";");
                                                for (String group : groups) {
                                                    // Groups are created on first use, and the channel
                                                    // is appended once per entry, so news;news adds it
                                                    // twice to the same group.
                                                    if (!EpgCache.channelsByGroup.containsKey(group)) {
                                                        EpgCache.channelsByGroup.put(group, new ArrayList<Channel>());
                                                    }
                                                    EpgCache.channelsByGroup.get(group).add(info);
                                                }
                                                // Only channels whose decrypted playbackUrl is
                                                // non-empty enter favoriteChannels.
                                                if (!TextUtils.isEmpty(info.playbackUrl)) {
                                                    EpgCache.favoriteChannels.add(info);
                                                    break;
                                                } else {
                                                    break;
                                                }
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                        // Parse failures mark the reply as unparsed. The collections may already
                        // be partly filled, but the error path below returns before credentials
                        // are saved or any loader starts.
                        e.printStackTrace();
                        parsed = false;
                    }
                } catch (IOException e7) {
                    // Reached only when closing the byte stream throws; parsed keeps whatever
                    // value it already had.
                    e7.printStackTrace();
                }
            }
            if (!parsed) {
                activity.runOnUiThread(new LoginParseErrorTask(activity));
                return;
            }
            // A well-formed reply with neither channels nor push text is a rejected login. The
            // redirect runs only when a return message was stored, and LoginEnableTask runs in
            // either case.
            if (EpgCache.channelList.isEmpty() && TextUtils.isEmpty(EpgCache.pushText)) {
                if (!TextUtils.isEmpty(EpgCache.returnMessage)) {
                    activity.runOnUiThread(new LoginRedirectTask(activity));
                }
                activity.runOnUiThread(new LoginEnableTask(activity));
                return;
            }
            // The saved name is read before the new credentials are written with
            // AppUtils.putString. So nameChanged is true when a different account logs in than
            // last time, including a first login with a non-empty name. Mode 0 is
            // Context.MODE_PRIVATE.
            SharedPreferences prefs = activity.getSharedPreferences("config", 0);
            String cachedName = prefs.getString("name", "");
            boolean nameChanged = !cachedName.equals(username);
            AppUtils.putString(activity, "name", username);
            AppUtils.putString(activity, "pass", password);
            AppUtils.putString(activity, "mac", macAddress);
            // The same three values are copied into each static holder in the app.data, app.cache,
            // app.storage and app.songdata packages.
            AppConfig.userName = username;
            AppConfig.password = password;
            AppConfig.androidId = macAddress;
            AppState.userName = username;
            AppState.userPass = password;
            AppState.androidId = macAddress;
            app.storage.AppConfig.userName = username;
            app.storage.AppConfig.password = password;
            app.storage.AppConfig.androidId = macAddress;
            SongState.userName = username;
            SongState.password = password;
            SongState.androidId = macAddress;
            // With channels present, the master is contacted and more data is loaded. A reply with
            // only push text goes straight to LoginToHomeTask2.
            if (!EpgCache.channelList.isEmpty()) {
                activity.runOnUiThread(new ShowConnectMasterHintTask(activity));
                int result = -1;
                // icChart is tried at most twice against the master address from the reply, and 0
                // means success. Example: codes 3 then 0 continue; codes 3 then 5 report 5.
                for (int i2 = 0; i2 < 2; i2++) {
                    result = DualClient.icChart(AppConfig.masterAddress);
                    if (result == 0) {
                        break;
                    }
                }
                // On failure the last code is shown, the loading state is set, and no loader is
                // started.
                if (result != 0) {
                    activity.runOnUiThread(new LoginMasterErrorRunnable(activity, result));
                    activity.runOnUiThread(new LoginRetryRunnable(activity));
                    return;
                }
                // Runs the option step concurrently. It receives none of the flags below.
                activity.executor.submit(new LoginChartRunnable(activity));
                // One flag per loader: latch1 for IconUpdateTask, latch2 for SortListLoadTask,
                // latch3 for the 4K LoginTask. Each loader receives its own flag and the shared
                // readyTask, which also gets nameChanged.
                AtomicBoolean latch1 = new AtomicBoolean(false);
                AtomicBoolean latch2 = new AtomicBoolean(false);
                AtomicBoolean latch3 = new AtomicBoolean(false);
                LoginReadyTask readyTask = new LoginReadyTask(activity, latch1, latch2, latch3, nameChanged);
                // Cleared on this thread before any loader is submitted, so the loaders start from
                // empty collections rather than an earlier login's data.
                EpgCache.groupList.clear();
                EpgCache.groupByName.clear();
                Store.categories.clear();
                Store.hiddenCategories.clear();
                Store.channelsById.clear();
                Store.channelList.clear();
                // The 4K login runs only when uhd4K_addr supplied a non-empty value.
                // AppConfig.uhd4kUrl must not be null here, since isEmpty is called on it.
                if (!AppConfig.uhd4kUrl.isEmpty()) {
                    activity.runOnUiThread(new Login4kHintRunnable(activity));
                    activity.executor.submit(new LoginTask(activity, username, password, latch3, readyTask, macAddress, nameChanged));
                } else {
                    // With no 4K load started, its flag is set at once, so it counts as finished
                    // from the start.
                    latch3.set(true);
                }
                // The icon and sort loads always start on the activity's executor. run returns
                // without waiting for any loader.
                activity.executor.submit(new IconUpdateTask(activity, username, password, macAddress, latch1, readyTask));
                activity.executor.submit(new SortListLoadTask(activity, username, password, macAddress, latch2, readyTask));
                return;
            }
            activity.runOnUiThread(new LoginToHomeTask2(activity, nameChanged));
            return;
        }
        // Error path for a '-' or '+' reply. The raw reply goes to CheckNetworkTask, then
        // OpenRescueTask and ShowLoginTask are queued in that order.
        activity.runOnUiThread(new CheckNetworkTask(activity, response));
        activity.runOnUiThread(new OpenRescueTask(activity));
        activity.runOnUiThread(new ShowLoginTask(activity));
    }

    /**
     * Only stores its arguments; nothing is fetched until run is called.
     */
    public ChannelListLoader(LoginActivity activity, String username, String password, String macAddress) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.macAddress = macAddress;
    }
}
