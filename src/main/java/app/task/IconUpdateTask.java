/*
 * Runnable for a worker thread, since every view update goes through runOnUiThread, that keeps the
 * local icon set in step with the server. It requests the icon list with credentials, language and
 * client version 506 and treats a reply starting with - or + as an error. Otherwise it compares
 * the reply's ver with the cached icon.xml, saves the reply, and when versions differ or icon.zip
 * or 8201.png is missing, downloads and unzips the archive and has LoginActivity load icons.
 * Unless an exception escapes, it ends by setting done and running callback on this same thread.
 */
package app.task;

import app.data.AppConfig;
import app.data.EpgCache;
import app.data.XmlParser;
import app.text.TextHelper;
import app.util.AppUtils;

import com.zalvolio.iptvgo.activity.LoginActivity;

import dnet.VideoClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class IconUpdateTask implements Runnable {
    public final LoginActivity activity;
    public final String userName;
    public final String userPass;
    public final String androidId;
    public final AtomicBoolean done;
    public final Runnable callback;

    @Override    
    public final void run() {
        LoginActivity activityRef = this.activity;
        String userName = this.userName;
        String userPass = this.userPass;
        String androidId = this.androidId;
        AtomicBoolean done = this.done;
        Runnable callback = this.callback;

        // The status hint is posted to the UI thread before the blocking request, because views
        // may only be touched there.
        activityRef.runOnUiThread(new LoginIconHintRunnable(activityRef));

        Object[] os = new Object[6];
        // Format arguments in order: list URL, name, pass, androidid, the language code chosen by
        // languageIndex, and version 506; Locale.ENGLISH keeps %d in ASCII digits.
        os[0] = AppConfig.iconListUrl; os[1] = userName; os[2] = userPass; os[3] = androidId; os[4] = AppConfig.supportedLanguages[AppConfig.languageIndex]; os[5] = 506;
        String result = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", os));
        // A reply starting with - or + is shown as error text; no file is written, so the cached
        // icon.xml stays as it was.
        if (result.startsWith("-") || result.startsWith("+")) activityRef.runOnUiThread(new IconXmlErrorToast(activityRef, result)); else {
            // needsUpdate stays false when parseVersionInfo returns null, so an unparsable reply
            // downloads nothing.
            Map<String, String> versionInfo = XmlParser.parseVersionInfo(result); boolean needsUpdate = false;
            if (versionInfo != null) {
                // Read the version of the locally cached icon.xml before it is overwritten
                File iconXmlFile = new File(activityRef.getFilesDir(), TextHelper.appendBoth(TextHelper.newBuilder("icon"), File.separator, "icon.xml")); Map<String, String> iconVersionInfo;
                try (FileInputStream fis = new FileInputStream(iconXmlFile)) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // Refusing DOCTYPE declarations stops external entity expansion; if the
                        // parser lacks that feature, entity reference expansion is switched off
                        // instead.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        factory.setExpandEntityReferences(false);
                    }
                    Document doc = factory.newDocumentBuilder().parse(fis);
                    iconVersionInfo = new HashMap<>();
                    NodeList nodes = doc.getDocumentElement().getChildNodes();
                    // Only direct children of the root named ver, url or date are kept; every
                    // other node, whitespace text included, falls through the switch.
                    for (int i = 0; i < nodes.getLength(); ++i) {
                        Node node = nodes.item(i);
                        switch (node.getNodeName()) {
                            case "ver": iconVersionInfo.put("ver", node.getTextContent()); break;
                            case "url": iconVersionInfo.put("url", node.getTextContent()); break;
                            case "date": iconVersionInfo.put("date", node.getTextContent()); break;
                        }
                    }
                } catch (ParserConfigurationException | SAXException | IOException exception) {
                    // A missing or malformed cached file leaves null, which forces an update
                    // below.
                    exception.printStackTrace();
                    iconVersionInfo = null;
                }
                // The new reply is written before the comparison and before any download, so the
                // next run compares against this version even if the download then fails.
                AppUtils.writeText(result, iconXmlFile);
                // Example: cached ver 3 and new ver 4 give true; equal versions still give true
                // when icon.zip or icon/8201.png is absent. Objects.equals treats two missing ver
                // values as equal.
                needsUpdate = iconVersionInfo == null || !Objects.equals(iconVersionInfo.get("ver"), versionInfo.get("ver")) || !new File(activityRef.getFilesDir(), TextHelper.appendBoth(TextHelper.newBuilder("icon"), File.separator, "icon.zip")).exists() || !new File(activityRef.getFilesDir(), TextHelper.concat3("icon", File.separator, "8201.png")).exists();
            }
            if (needsUpdate) {
                String downloadUrl = versionInfo.get("url");
                File zipFile = new File(activityRef.getFilesDir(), TextHelper.appendBoth(TextHelper.newBuilder("icon"), File.separator, "icon.zip"));
                // Removes any old archive and creates the icon directory; if either step fails, no
                // download is attempted and the icon error runnable is posted.
                boolean downloadSuccess = (!zipFile.exists() || zipFile.delete())
                        && (zipFile.getParentFile().exists() || zipFile.getParentFile().mkdirs());

                if (downloadSuccess) {
                    Locale locale = Locale.ENGLISH;
                    Object[] arguments = new Object[6];
                    // The list URL is cut at its last slash and the reply's url appended, so
                    // base/dir/list with url /icon.zip gives base/dir/icon.zip; a url without a
                    // leading slash gets no separator.
                    arguments[0] = AppConfig.iconListUrl.substring(0, AppConfig.iconListUrl.lastIndexOf("/")) + downloadUrl;
                    // These three values are read from AppConfig, not from the fields passed to
                    // the constructor.
                    arguments[1] = AppConfig.userName;
                    arguments[2] = AppConfig.password;
                    arguments[3] = AppConfig.androidId;
                    arguments[4] = AppConfig.supportedLanguages[AppConfig.languageIndex];
                    arguments[5] = 506;
                    // A return value of 0 from downloadBigFile counts as success; any other value
                    // posts the icon error runnable.
                    downloadSuccess = VideoClient.downloadBigFile(String.format(locale, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", arguments), zipFile.getAbsolutePath(), null, 0) == 0;
                }

                if (downloadSuccess) {
                    zipFile = new File(activityRef.getFilesDir(), TextHelper.concat3("icon", File.separator, "icon.zip"));
                    // Extracts into the icon directory beside the archive; on success loadIcons
                    // runs on this thread, on failure the unzip error toast is posted.
                    if (AppUtils.unzip(zipFile, zipFile.getParentFile().getAbsolutePath(), "YOUR_ZIP_PASSWORD")) {
                        activityRef.loadIcons();
                    } else activityRef.runOnUiThread(new IconUnzipErrorTask(activityRef));
                } else activityRef.runOnUiThread(new LoginIconErrorRunnable(activityRef));
            }
        }
        // If the logo cache is still empty, for example after an error reply or when no update was
        // needed, icons already on disk are loaded.
        if (EpgCache.logoCache.isEmpty()) activityRef.loadIcons();
        // done is set before callback runs, so the callback sees the task as finished.
        done.set(true);
        callback.run();
    }

    public IconUpdateTask(LoginActivity loginRef, String userName, String userPass, String androidId, AtomicBoolean bRef, Runnable callback) {
        this.activity = loginRef;
        this.userName = userName;
        this.userPass = userPass;
        this.androidId = androidId;
        this.done = bRef;
        this.callback = callback;
    }
}
