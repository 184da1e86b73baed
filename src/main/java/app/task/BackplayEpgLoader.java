/*
 * Fetches a channel's catch-up programme guide on a background thread, parses the XML reply into
 * per-day schedules held on the activity, and then hands control back to the UI thread. The
 * request URL keeps the path of the channel's playback URL but replaces its scheme and host with
 * AppConfig.playbackUrl. Each day item fills two activity maps: sortedNames maps the date
 * attribute to the day name, and programsByDate maps the day name to a flat list of time, weekday
 * label and title triples. On success the day names are appended to the activity's dates and
 * BackplayFinishTask runs; a failed parse and an error reply each post their own finish task.
 */
package app.task;

import android.text.TextUtils;

import app.data.AppConfig;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.BackplayActivity;

import dnet.VideoClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class BackplayEpgLoader implements Runnable {
    public final BackplayActivity activity;

    public BackplayEpgLoader(BackplayActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArrayList<String> infoList;
        BackplayActivity activity = this.activity;
        String reqUrl = AppConfig.playbackUrl + activity.channel.playbackUrl.substring(activity.channel.playbackUrl.indexOf("/", 8));
        // The query carries the stored user name, password, device id, the selected language code
        // and a fixed ver value.
        String response = VideoClient.getStaticData(String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", reqUrl, AppConfig.userName, AppConfig.password, AppConfig.androidId, AppConfig.supportedLanguages[AppConfig.languageIndex], 506));
        // The network call blocks, so the activity may have been destroyed while it ran; in that
        // case nothing is parsed and no UI task is posted.
        if (this.activity.isDestroyed()) {
            return;
        }
        boolean success = false;
        // A reply starting with "-" or "+" is treated as an error, and its text is passed to
        // CheckNetworkFinishTask at the end of the method.
        if (!response.startsWith("-") && !response.startsWith("+")) {
            Map<String, String> sortedNames = this.activity.sortedNames;
            Map<String, ArrayList<String>> epgData = this.activity.programsByDate;
            // An empty reply skips parsing, so success stays false and ParseErrorFinishTask is
            // posted.
            if (!TextUtils.isEmpty(response)) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(response.getBytes());
                Document doc = null;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    // The resolver answers every external entity with an empty source, so the
                    // parser never fetches DTDs or other external references and treats them as
                    // empty.
                    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    doc = builder.parse(byteStream);
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    e.printStackTrace();
                }
                // doc is still null when parsing threw, which leaves success false.
                if (doc != null) {
                    NodeList day_items = doc.getDocumentElement().getChildNodes();
                    int i = 0;
                    while (i < day_items.getLength()) {
                        Node day_item = day_items.item(i);
                        // Only direct children of the root that are named "item" count as days;
                        // whitespace text nodes fail this name check.
                        if (day_item.getNodeName().equals("item")) {
                            String name = ((Element) day_item).getAttribute("name");
                            String date = ((Element) day_item).getAttribute("date");
                            // The date attribute is the key, so a repeated date replaces the
                            // earlier day name.
                            sortedNames.put(date, name);
                            int wday = 0;
                            try {
                                // "01:00" is appended to the day name before parsing, so the name
                                // must match the leading part of AppConfig.dateTimeFormat. A
                                // ParseException leaves wday at 0, and that day's entries get an
                                // empty weekday label.
                                Date parsedDate = AppConfig.dateTimeFormat.parse(name + "01:00");
                                Objects.requireNonNull(parsedDate);
                                // timeZoneOffset is in seconds and is scaled to milliseconds; for
                                // example, an offset of 3600 moves the parsed 01:00 back by one
                                // hour before the weekday is read.
                                long fixDate = parsedDate.getTime() - (AppConfig.timeZoneOffset * 1000L);
                                Date fixedDate = new Date(fixDate);
                                int[] weekNames = {R.string.txt_week0, R.string.txt_week1, R.string.txt_week2,
                                        R.string.txt_week3, R.string.txt_week4, R.string.txt_week5,
                                        R.string.txt_week6};
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(fixedDate);
                                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the index
                                // falls in 0–6 and selects txt_week0 to txt_week6.
                                int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                                if (dayIndex < 0) {
                                    dayIndex = 0;
                                }
                                wday = weekNames[dayIndex];
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                            NodeList progs = day_item.getChildNodes();
                            // time is declared outside the prgItem loop, so a prgItem with no time
                            // child reuses the previous programme's time, or null for the first
                            // one. progName, by contrast, is reset to "" for each item.
                            String time = null;
                            String progName = null;
                            for (int j = 0; j < progs.getLength(); j++) {
                                if (progs.item(j).getNodeName().equals("prgItem")) {
                                    NodeList progItems = progs.item(j).getChildNodes();
                                    progName = "";
                                    for (int k = 0; k < progItems.getLength(); k++) {
                                        Node epgData2 = progItems.item(k);
                                        String nodeData = epgData2.getNodeName();
                                        String nodeValue = epgData2.getTextContent();
                                        if (nodeData.equals("time")) {
                                            time = nodeValue;
                                        } else {
                                            if (nodeData.equals("name")) {
                                                progName = nodeValue;
                                            }
                                        }
                                    }
                                    // Each programme appends exactly three strings, so the list is
                                    // read in steps of three: time, weekday, title.
                                    if (!epgData.containsKey(name)) {
                                        epgData.put(name, new ArrayList<>());
                                    }
                                    infoList = epgData.get(name);
                                    infoList.add(time);
                                    // wday holds a string resource id, and 0 means the weekday
                                    // could not be worked out.
                                    infoList.add(wday != 0 ? this.activity.getString(wday) : "");
                                    infoList.add(progName);
                                }
                            }
                            // Days without programs get a placeholder entry per hour.
                            if (progs.getLength() == 0) {
                                // The check above counts every child node, not only prgItem
                                // elements. When it holds, the day gets 24 triples, "00:00" to
                                // "23:00", each titled with the no-EPG text.
                                for (int j = 0; j < 24; j++) {
                                    if (!epgData.containsKey(name)) {
                                        epgData.put(name, new ArrayList<>());
                                    }
                                    infoList = epgData.get(name);
                                    infoList.add(String.format(Locale.ENGLISH, "%02d:00", Integer.valueOf(j)));
                                    infoList.add(wday != 0 ? this.activity.getString(wday) : "");
                                    infoList.add(this.activity.getString(R.string.txt_no_epg));
                                }
                            }
                        }
                        i++;
                    }
                    // success becomes true once the document has parsed, even if it held no item
                    // elements.
                    success = true;
                }
            }
            if (success) {
                // The day names are copied on this worker thread. The UI-thread lambda then
                // appends them to dates before BackplayFinishTask refreshes the list.
                final ArrayList<String> names = new ArrayList<>(this.activity.sortedNames.values());
                this.activity.runOnUiThread(() -> {
                    this.activity.dates.addAll(names);
                    new BackplayFinishTask(this.activity).run();
                });
            } else {
                this.activity.runOnUiThread(new ParseErrorFinishTask(this.activity));
            }
            return;
        }
        this.activity.runOnUiThread(new CheckNetworkFinishTask(this.activity, response));
    }
}
