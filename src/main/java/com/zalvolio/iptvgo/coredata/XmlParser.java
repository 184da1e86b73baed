/*
 * Parses the XML documents the app downloads: the login and channel list, the 4K channel list,
 * programme guides, replay and time-shift schedules, update and icon manifests, notices, category
 * lists and generic item lists. Each public method reads the text into a DOM (or dom4j for the
 * last two parsers), walks the root's direct children by node name and either returns a map or
 * list or writes into the static fields of ChannelData and the several CoreData classes. Those
 * collections are appended to and never cleared here, so calling a parser twice adds its entries
 * twice. Several channel fields arrive Base64-encoded and DES-encrypted and are decoded with
 * DES_KEY through DESCoder. Parse failures are printed and reported as false or null.
 */
package com.zalvolio.iptvgo.coredata;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.common.util.DESCoder;
import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.coredata.coretv.EpgInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.DocumentHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stateless helper: every method is static, and the only field is the shared decryption key.
 */
public class XmlParser {
    // DES key for the encrypted fields of a channel entry (Base64 encoded)
    private static final byte[] DES_KEY = "CHANGEME".getBytes();

    /**
     * Returns false on empty input or unparseable XML, otherwise true, whatever the root element
     * turned out to be. Its results are side effects on ChannelData and on the CoreData classes. A
     * NumberFormatException from a non-numeric timestamp is not caught here and propagates to the
     * caller.
     */
    public static boolean parseChannelListXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return false;
        }

        // getBytes() uses the platform default charset. The parser then detects the encoding from
        // those bytes and any XML declaration.
        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            Document document;
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                document = builder.parse(is);
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
                return false;
            }

            Element root = document.getDocumentElement();
            // A "return" root carries the login reply. Node names are compared as the DOM reports
            // them, so whitespace before the first element makes the first child a "#text" node.
            // An empty root gives a null first child.
            if (root.getNodeName().equals("return")) { // 登陆返回
                Node node = root.getFirstChild();
                if (node.getNodeName().equals("message")) {
                    // The whole root's text is stored, not just the message child's text. For a
                    // root holding only <message>, the two are the same.
                    ChannelData.loginMessage = root.getTextContent();
                }
            } else if (root.getNodeName().equals("videolist")) {
                Node node = root.getFirstChild();
                // When the first child of videolist is <push>, only the push text is taken and the
                // rest of the list is skipped.
                if (node.getNodeName().equals("push")) {
                    ChannelData.pushMessage = node.getTextContent();
                } else {
                    // Every direct child is visited in document order. Text and comment nodes, and
                    // any unlisted tag, fall through to default and are ignored.
                    NodeList rootChildNodes = root.getChildNodes();
                    for (int msgItem = 0; msgItem < rootChildNodes.getLength(); msgItem++) {
                        Node rootChildItem = rootChildNodes.item(msgItem);
                        switch (rootChildItem.getNodeName()) {
                            case "timestamp": // 时间校准
                                String timespan = rootChildItem.getTextContent();
                                // Stores the offset, in milliseconds, to add to the local clock to
                                // get server seconds plus SECONDS_EIGHT_HOURS. For example, a
                                // timestamp T gives (T + SECONDS_EIGHT_HOURS) * 1000 minus the
                                // current millis. currentTimeMillis() + timeDiff then equals that
                                // shifted server instant.
                                CoreData.timeDiff = (Integer.parseInt(timespan) + CoreData.SECONDS_EIGHT_HOURS) * 1000L - System.currentTimeMillis();
                                // Mirrors the same offset into the coretv CoreData, so both parts
                                // of the app compute times against one base.
                                com.zalvolio.iptvgo.coredata.coretv.CoreData.timeDiff = CoreData.timeDiff;
                                break;
                            case "user": // 用户名
                                break;
                            case "stoptime": // 过期时间
                                ChannelData.expiredTime = rootChildItem.getTextContent();
                                break;
                            case "description":
                                ChannelData.contact = rootChildItem.getTextContent();
                                break;

                            case "push": // 推送信息
                                ChannelData.pushMessage = rootChildItem.getTextContent();
                                break;

                            case "master": // Master机地址
                                CoreData.master = rootChildItem.getTextContent();
                                break;
                            case "iconlist_addr": // 图标列表
                                CoreData.ICON_URL = rootChildItem.getTextContent();
                                break;
                            case "sort_addr": // 频道分类列表
                                CoreData.SORT_URL = rootChildItem.getTextContent();
                                break;
                            case "auth_addr": // 第三方验证
                                CoreData.AUTH_URL = rootChildItem.getTextContent();
                                break;
                            case "allepg_addr": // 所有节目表
                                CoreData.EPG_URL = rootChildItem.getTextContent();
                                break;
                            case "timeshift_addr": // 时移播放
                                CoreData.TODAY_URL = rootChildItem.getTextContent();
                                break;
                            case "playback_addr": // 回看
                                CoreData.HISTORY_URL = rootChildItem.getTextContent();
                                break;
                            case "forecast_addr": // 预告
                                CoreData.FUTURE_URL = rootChildItem.getTextContent();
                                break;
                            case "upgradelist_addr": // 检查更新
                                CoreData.UPDATE_URL = rootChildItem.getTextContent();
                                break;
                            case "notify_addr": // 通知信息
                                CoreData.NOTIFY_URL = rootChildItem.getTextContent();
                                break;

                            case "fake_option_addr": // 假选台数据
                                CoreData.FAKE_OPTION_URL = rootChildItem.getTextContent();
                                break;
                            case "uhd4K_addr": // 4K列表
                                CoreData.UHD_4K_URL = rootChildItem.getTextContent();
                                break;
                            case "vodroot_addr": // VOD地址
                                com.prinolix.coredata.CoreData.VODROOT_URL = rootChildItem.getTextContent();
                                // The base is the root address cut after its last slash, so
                                // "a/b/c.xml" becomes "a/b/". With no slash, lastIndexOf gives -1,
                                // the cut is at 0 and the base is empty.
                                com.prinolix.coredata.CoreData.VODBASE_URL = com.prinolix.coredata.CoreData.VODROOT_URL.substring(0, com.prinolix.coredata.CoreData.VODROOT_URL.lastIndexOf("/") + 1);
                                break;
                            case "vodsearch_addr": // VOD搜索
                                com.prinolix.coredata.CoreData.VODSEARCH_URL = rootChildItem.getTextContent();
                                break;
                            case "vodxml_addr": // VOD分类列表
                                com.prinolix.coredata.CoreData.VODXML_URL = rootChildItem.getTextContent();
                                break;
                            case "vodpic_addr": // VOD图标列表
                                com.prinolix.coredata.CoreData.VODPIC_URL = rootChildItem.getTextContent();
                                break;
                            case "vodroot_addr_futv": // 新VOD地址
                                com.zalvetor.coredata.CoreData.VODROOT_URL = rootChildItem.getTextContent();
                                break;
                            case "vodsearch_addr_futv": // 新VOD搜索
                                com.zalvetor.coredata.CoreData.VODSEARCH_URL = rootChildItem.getTextContent();
                                // The new VOD search address also serves as the music-video search
                                // address.
                                com.torranex.coredata.CoreData.MTVSEARCH_URL = com.zalvetor.coredata.CoreData.VODSEARCH_URL;
                                break;
                            case "m3u8_addr": // 新VOD播放
                                com.zalvetor.coredata.CoreData.VODM3U8_URL = rootChildItem.getTextContent();
                                break;
                            case "pdata_addr":
                                CoreData.PDATA_URL = rootChildItem.getTextContent();
                                // One pdata address is fanned out to three CoreData classes, so
                                // they all read the same endpoint.
                                com.prinolix.coredata.CoreData.VODPDATA_URL = CoreData.PDATA_URL;
                                com.zalvetor.coredata.CoreData.VODPDATA_URL = CoreData.PDATA_URL;
                                break;
                            case "last_androidid":
                                CoreData.lastDeviceId = rootChildItem.getTextContent();
                                break;
                            case "iconlist_4k_addr":
                                com.zalvolio.iptvgo.coredata.coretv.CoreData.ICON_URL = rootChildItem.getTextContent();
                                break;
                            case "pdata_4k_addr":
                                com.zalvolio.iptvgo.coredata.coretv.CoreData.PDATA_URL = rootChildItem.getTextContent();
                                break;
                            case "allepg_4k_addr":
                                com.zalvolio.iptvgo.coredata.coretv.CoreData.EPG_URL = rootChildItem.getTextContent();
                                break;
                            case "time":
                            case "contact":
                            default:
                                break;
                            // Each <video> element builds one Channel from its direct children. A
                            // child that is missing leaves the matching Channel field at whatever
                            // Channel starts with.
                            case "video":
                                NodeList videoChildNodes = rootChildItem.getChildNodes();
                                Channel channel = new Channel();
                                for (int i = 0; i < videoChildNodes.getLength(); i++) {
                                    Node videoNode = videoChildNodes.item(i);
                                    String videoChildName = videoNode.getNodeName();
                                    // getTextContent concatenates all descendant text, so nested
                                    // markup inside a field is flattened into one string.
                                    String videoData = videoNode.getTextContent();
                                    switch (videoChildName) {
                                        case "videoid":
                                            channel.videoId = videoData;
                                            break;
                                        case "videoname":
                                            channel.videoName = videoData;
                                            break;
                                        case "ChannelID":
                                            channel.channelId = videoData;
                                            break;
                                        case "url":
                                            try {
                                                // Encrypted fields are decoded the same way each
                                                // time: Base64 to bytes, DES-decrypt with DES_KEY,
                                                // then read as UTF-8. Any failure, including invalid
                                                // Base64, is printed and leaves the field untouched
                                                // while parsing continues.
                                                channel.url = new String(DESCoder.decrypt(Base64.decode(videoData, Base64.DEFAULT), DES_KEY), StandardCharsets.UTF_8);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "epgurl":
                                            try {
                                                channel.epgUrl = new String(DESCoder.decrypt(Base64.decode(videoData, Base64.DEFAULT), DES_KEY), StandardCharsets.UTF_8);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "epg":
                                            try {
                                                channel.epg = new String(DESCoder.decrypt(Base64.decode(videoData, Base64.DEFAULT), DES_KEY), StandardCharsets.UTF_8);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "playbackurl":
                                            try {
                                                channel.playbackUrl = new String(DESCoder.decrypt(Base64.decode(videoData, Base64.DEFAULT), DES_KEY), StandardCharsets.UTF_8);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "link":
                                            try {
                                                channel.link = new String(DESCoder.decrypt(Base64.decode(videoData, Base64.DEFAULT), DES_KEY), StandardCharsets.UTF_8);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "bitrate":
                                            try {
                                                channel.bitrate = new String(DESCoder.decrypt(Base64.decode(videoData, Base64.DEFAULT), DES_KEY), StandardCharsets.UTF_8);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "sort":
                                            try {
                                                channel.sort = new String(DESCoder.decrypt(Base64.decode(videoData, Base64.DEFAULT), DES_KEY), StandardCharsets.UTF_8);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "listings":
                                            // The listings text is stored as-is, with no
                                            // decryption, unlike the neighbouring fields.
                                            channel.m3u8 = videoData;
                                            break;
                                    }
                                }
                                // The index is taken before the add, so it equals the channel's
                                // position in listChannel (the first channel gets 0).
                                channel.index = ChannelData.listChannel.size();
                                ChannelData.listChannel.add(channel);
                                // The map is keyed by channel id while the list keeps every entry.
                                // Two videos sharing a ChannelID both stay in the list, but only
                                // the later one is reachable by id.
                                ChannelData.mapChannel.put(channel.channelId, channel);
                                // The sort field is a semicolon-separated list of category ids.
                                // For example, "1;5" files the channel under both "1" and "5", and
                                // "1;1" adds it twice to category "1". A bucket list is created on
                                // first sight of each id. This line needs channel.sort to be
                                // non-null.
                                for (String sortId : channel.sort.split(";")) {
                                    if (!ChannelData.mapSort.containsKey(sortId)) {
                                        ChannelData.mapSort.put(sortId, new ArrayList<>());
                                    }
                                    ChannelData.mapSort.get(sortId).add(channel);
                                }
                                // Only channels with a non-empty playback address are added to the
                                // replay list.
                                if (!TextUtils.isEmpty(channel.playbackUrl)) {
                                    ChannelData.listBackplayChannel.add(channel);
                                }
                                break;
                        }
                    }
                }
            }
            // Reached for any parseable document, including one whose root is neither "return" nor
            // "videolist".
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // This catch covers only closing the byte stream, which does not throw for
            // ByteArrayInputStream, and it also reports true.
            return true;
        }
    }

    /**
     * Fills listChannel4K and mapChannel4K from a <live4K> document. Returns false only for empty
     * or unparseable input. Any other root name is accepted and adds nothing.
     */
    public static boolean parseChannel4KXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return false;
        }

        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            Document document;
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                document = builder.parse(is);
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
                return false;
            }

            Element root = document.getDocumentElement();
            if (root.getNodeName().equals("live4K")) {
                NodeList rootChildNodes = root.getChildNodes();
                for (int itemIndex = 0; itemIndex < rootChildNodes.getLength(); itemIndex++) {
                    Node item = rootChildNodes.item(itemIndex);
                    String itemName = item.getNodeName();
                    switch (itemName) {
                        case "channel":
                            NodeList channelChildNodes = item.getChildNodes();
                            // A Channel4K is created for every <channel>, even one with no
                            // recognised children, and is always appended.
                            Channel4K channel = new Channel4K();
                            for (int channelChildIndex = 0; channelChildIndex < channelChildNodes.getLength(); channelChildIndex++) {
                                Node channelChild = channelChildNodes.item(channelChildIndex);
                                String childName = channelChild.getNodeName();
                                String childText = channelChild.getTextContent();
                                switch (childName) {
                                    case "id":
                                        channel.videoId = childText;
                                        break;
                                    case "chid":
                                        channel.channelId = childText;
                                        break;
                                    case "name":
                                        channel.videoName = childText;
                                        break;
                                    case "epg":
                                        channel.epg = childText;
                                        if (!channel.epg.isEmpty()) {
                                            // The EPG id is the text after the last '=', so
                                            // "x?id=42" gives "42". With no '=', lastIndexOf
                                            // returns -1 and the whole string is used. An empty
                                            // epg leaves epgId unset.
                                            channel.epgId = channel.epg.substring(channel.epg.lastIndexOf("=") + 1);
                                        }
                                        break;
                                    case "logo":
                                        channel.logo = childText;
                                        break;
                                }
                            }
                            // As with the main list, the index is the position the channel takes
                            // in listChannel4K. The map keyed by channelId keeps only the last
                            // channel per id.
                            channel.index = ChannelData.listChannel4K.size();
                            ChannelData.listChannel4K.add(channel);
                            ChannelData.mapChannel4K.put(channel.channelId, channel);
                            break;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Builds one ItemEpg per <channel>, with id and name from its attributes and up to two
     * schedule slots. Server slots time1/title1 and time2/title2 map to fields time0/title0 and
     * time1/title1.
     */
    public static boolean parseEpgXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return false;
        }

        Document document;
        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return false;
        }

        Element root = document.getDocumentElement();
        NodeList rootNodeList = root.getChildNodes();

        for (int i = 0; i < rootNodeList.getLength(); i++) {
            Node node = rootNodeList.item(i);
            if (node.getNodeName().equals("channel")) {
                ItemEpg itemEpg = new ItemEpg();
                // This cast is valid because a node named "channel" at this level can only be an
                // element.
                Element element = (Element) node;
                // A missing attribute yields an empty string, so channels without ids all share
                // the "" key.
                itemEpg.id = element.getAttribute("id");
                itemEpg.name = element.getAttribute("name");
                NodeList nl = node.getChildNodes();
                for (int j = 0; j < nl.getLength(); j++) {
                    Node item = nl.item(j);
                    String nodeName = item.getNodeName();
                    String nodeText = item.getTextContent();
                    switch (nodeName) {
                        case "time1":
                            itemEpg.time0 = nodeText;
                            break;
                        case "title1":
                            itemEpg.title0 = nodeText;
                            break;
                        case "time2":
                            itemEpg.time1 = nodeText;
                            break;
                        case "title2":
                            itemEpg.title1 = nodeText;
                            break;
                    }
                    // The same ItemEpg object is stored again on every child, so the mapping
                    // always points at the object being filled. A channel with no child nodes is
                    // never put at all.
                    ChannelData.mapEpg.put(itemEpg.id, itemEpg);
                }
            }
        }
        return true;
    }

    /**
     * Fills two caller-owned maps from a replay schedule. listDates maps each item's date
     * attribute to its name attribute. mapHistory maps the name attribute to a flat list of
     * triples: time, weekday label, title. The activity is needed only to resolve the weekday and
     * "no EPG" strings.
     */
    public static boolean parseHistoryXml(String xml, Map<String, String> listDates,
                                          Map<String, ArrayList<String>> mapHistory, Activity activity) {
        if (TextUtils.isEmpty(xml)) {
            return false;
        }

        Document document;
        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return false;
        }

        Element root = document.getDocumentElement();
        NodeList rootNodeList = root.getChildNodes();

        for (int itemIndex = 0; itemIndex < rootNodeList.getLength(); itemIndex++) {
            Node nodeItem = rootNodeList.item(itemIndex);
            if (nodeItem.getNodeName().equals("item")) {
                String itemTime = null;
                String itemTitle = null;
                Element element = (Element) nodeItem;
                // The item's name attribute acts as the day key for mapHistory and as the day
                // prefix parsed below. The date attribute is used only as the listDates key.
                String itemDate = element.getAttribute("name");
                String itemAttribute = element.getAttribute("date");
                listDates.put(itemAttribute, itemDate);

                int resId = 0;
                try {
                    // "01:00" is appended so that the day string plus a time can be parsed by the
                    // shared sdfZero format.
                    Date date = CoreData.sdfZero.parse(itemDate + "01:00");
                    // The parsed instant is moved back by SECONDS_EIGHT_HOURS seconds before the
                    // weekday is taken. Which calendar day it lands on therefore depends on the
                    // device's time zone, as used by Calendar.
                    date = new Date(date.getTime() - CoreData.SECONDS_EIGHT_HOURS * 1000L);
                    // If parsing fails, resId stays 0 and is still passed to getString for every
                    // row of this day.
                    resId = getWeekFromDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // itemTime and itemTitle are declared per day, not per programme. A prgItem
                // missing <time> or <name> therefore repeats the previous programme's value, or
                // null for the first one.
                NodeList prgNodeList = nodeItem.getChildNodes();
                for (int j = 0; j < prgNodeList.getLength(); j++) {
                    Node prgItem = prgNodeList.item(j);
                    if (prgItem.getNodeName().equals("prgItem")) {
                        NodeList itemNodeList = prgItem.getChildNodes();
                        for (int k = 0; k < itemNodeList.getLength(); k++) {
                            Node item = itemNodeList.item(k);
                            String nodeName = item.getNodeName();
                            String nodeText = item.getTextContent();
                            if (nodeName.equals("time")) {
                                itemTime = nodeText;
                            } else if (nodeName.equals("name")) {
                                itemTitle = nodeText;
                            }
                        }

                        if (!mapHistory.containsKey(itemDate)) {
                            mapHistory.put(itemDate, new ArrayList<>());
                        }
                        ArrayList<String> listHistory = mapHistory.get(itemDate);
                        // Each programme adds exactly three entries, so entry i*3 is the time,
                        // i*3+1 is the weekday label and i*3+2 is the title of programme i.
                        listHistory.add(itemTime);
                        listHistory.add(activity.getString(resId));
                        listHistory.add(itemTitle);
                    }
                }

                // Placeholder rows are added only when the item has no child nodes at all. Even a
                // whitespace text node counts as a child and suppresses them. Such a day gets 24
                // triples from "00:00" to "23:00" with the "no EPG" text.
                if (prgNodeList.getLength() == 0) {
                    for (int hour = 0; hour < 24; hour++) {
                        if (!mapHistory.containsKey(itemDate)) {
                            mapHistory.put(itemDate, new ArrayList<>());
                        }
                        ArrayList<String> listHistory = mapHistory.get(itemDate);
                        // Locale.ENGLISH keeps the zero-padded digits ASCII whatever the device
                        // locale, so hour 7 becomes "07:00".
                        listHistory.add(String.format(Locale.ENGLISH, "%02d:00", hour));
                        listHistory.add(activity.getString(resId));
                        listHistory.add(activity.getString(R.string.txt_no_epg));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns day-name to a flat list of alternating time and title, or null on empty or
     * unparseable input. The TreeMap orders days by their name strings' natural order.
     */
    public static Map<String, ArrayList<String>> parseTodayXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        Document document;
        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }

        Element root = document.getDocumentElement();
        NodeList rootNodeList = root.getChildNodes();
        Map<String, ArrayList<String>> mapToday = new TreeMap<>();

        for (int i = 0; i < rootNodeList.getLength(); i++) {
            Node nodeItem = rootNodeList.item(i);
            if (nodeItem.getNodeName().equals("item")) {
                // As in parseHistoryXml, these carry over between programmes of one day, so a
                // missing child repeats the previous value.
                String itemTime = null;
                String itemTitle = null;
                Element element = (Element) nodeItem;
                String itemDate = element.getAttribute("name");

                NodeList prgNodeList = nodeItem.getChildNodes();
                for (int j = 0; j < prgNodeList.getLength(); j++) {
                    Node prgItem = prgNodeList.item(j);
                    if (prgItem.getNodeName().equals("prgItem")) {
                        NodeList itemNodeList = prgItem.getChildNodes();
                        for (int k = 0; k < itemNodeList.getLength(); k++) {
                            Node item = itemNodeList.item(k);
                            String nodeName = item.getNodeName();
                            String nodeText = item.getTextContent();
                            if (nodeName.equals("time")) {
                                itemTime = nodeText;
                            } else if (nodeName.equals("name")) {
                                itemTitle = nodeText;
                            }
                        }

                        if (!mapToday.containsKey(itemDate)) {
                            mapToday.put(itemDate, new ArrayList<>());
                        }
                        ArrayList<String> listToday = mapToday.get(itemDate);
                        // Each programme appends a pair: entry 2i is the time and entry 2i+1 is
                        // the title of programme i.
                        listToday.add(itemTime);
                        listToday.add(itemTitle);
                    }
                }
            }
        }
        return mapToday;
    }

    /**
     * Flattens every <programme>'s start and title children into one list, in document order. The
     * list is not grouped or paired by programme.
     */
    public static List<String> parseToday4KXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        Document document;
        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }

        Element root = document.getDocumentElement();
        NodeList rootNodeList = root.getChildNodes();
        List<String> todayList = new ArrayList<>();

        for (int i = 0; i < rootNodeList.getLength(); i++) {
            Node nodeItem = rootNodeList.item(i);
            if (nodeItem.getNodeName().equals("programme")) {
                NodeList prgNodeList = nodeItem.getChildNodes();
                for (int j = 0; j < prgNodeList.getLength(); j++) {
                    // These are reset for every child, so each matching child adds exactly one
                    // entry. A programme with title before start yields [title, start], and one
                    // missing start adds only its title.
                    String itemTime = null;
                    String itemTitle = null;
                    Node item = prgNodeList.item(j);
                    String nodeName = item.getNodeName();
                    String nodeText = item.getTextContent();
                    if (nodeName.equals("start")) {
                        itemTime = nodeText;
                        todayList.add(itemTime);
                    } else if (nodeName.equals("title")) {
                        itemTitle = nodeText;
                        todayList.add(itemTitle);
                    }
                }
            }
        }
        return todayList;
    }

    /**
     * Collects the url, vercode, type and message children of the root into a map. A missing child
     * leaves its key absent, and a repeated one keeps the last value. Returns null on empty or
     * unparseable input.
     */
    public static Map<String, String> parseUpdateXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        Document document;
        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }

        Element root = document.getDocumentElement();
        NodeList rootNodeList = root.getChildNodes();
        Map<String, String> map = new HashMap<>();

        for (int i = 0; i < rootNodeList.getLength(); i++) {
            Node nodeItem = rootNodeList.item(i);
            String nodeName = nodeItem.getNodeName();
            switch (nodeName) {
                case "url":
                    map.put("url", nodeItem.getTextContent());
                    break;
                case "vercode":
                    map.put("vercode", nodeItem.getTextContent());
                    break;
                case "type":
                    map.put("type", nodeItem.getTextContent());
                    break;
                case "message":
                    map.put("message", nodeItem.getTextContent());
                    break;
            }
        }
        return map;
    }

    /**
     * Same shape as parseUpdateXml, but for the icon manifest's url, ver and date children.
     */
    public static Map<String, String> parseIconXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        Document document;
        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }

        Element root = document.getDocumentElement();
        NodeList rootNodeList = root.getChildNodes();
        Map<String, String> map = new HashMap<>();

        for (int i = 0; i < rootNodeList.getLength(); i++) {
            Node nodeItem = rootNodeList.item(i);
            String nodeName = nodeItem.getNodeName();
            switch (nodeName) {
                case "url":
                    map.put("url", nodeItem.getTextContent());
                    break;
                case "ver":
                    map.put("ver", nodeItem.getTextContent());
                    break;
                case "date":
                    map.put("date", nodeItem.getTextContent());
                    break;
            }
        }
        return map;
    }

    /**
     * Reads the same manifest format as parseIconXml from a stored file. A missing or unreadable
     * file surfaces as an IOException and yields null.
     */
    public static Map<String, String> parseIconFile(File file) {
        Document document;
        try (FileInputStream fis = new FileInputStream(file)) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(fis);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }

        Element root = document.getDocumentElement();
        NodeList rootNodeList = root.getChildNodes();
        Map<String, String> map = new HashMap<>();

        for (int i = 0; i < rootNodeList.getLength(); i++) {
            Node nodeItem = rootNodeList.item(i);
            String nodeName = nodeItem.getNodeName();
            switch (nodeName) {
                case "url":
                    map.put("url", nodeItem.getTextContent());
                    break;
                case "ver":
                    map.put("ver", nodeItem.getTextContent());
                    break;
                case "date":
                    map.put("date", nodeItem.getTextContent());
                    break;
            }
        }
        return map;
    }

    /**
     * Returns all text of the document concatenated, with markup dropped, so a notice split across
     * child elements comes back as one string.
     */
    public static String parseNotifyXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        Document document;
        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }

        Element root = document.getDocumentElement();
        return root.getTextContent();
    }

    /**
     * Appends one Sort per <sort> child to ChannelData.listSort. Returns false if the root is not
     * <sorts>, before anything is added.
     */
    public static boolean parseSortXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return false;
        }

        Document document;
        try (ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes())) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return false;
        }

        Element root = document.getDocumentElement();
        if (!root.getNodeName().equals("sorts")) {
            return false;
        }

        NodeList rootNodeList = root.getChildNodes();
        for (int itemIndex = 0; itemIndex < rootNodeList.getLength(); itemIndex++) {
            Node nodeItem = rootNodeList.item(itemIndex);
            if (nodeItem.getNodeName().equals("sort")) {
                NodeList itemNodeList = nodeItem.getChildNodes();
                Sort sort = new Sort();
                for (int j = 0; j < itemNodeList.getLength(); j++) {
                    Node item = itemNodeList.item(j);
                    String nodeName = item.getNodeName();
                    String nodeText = item.getTextContent();
                    switch (nodeName) {
                        case "id":
                            sort.sortId = nodeText;
                            break;
                        case "enname":
                            // The language slots are fixed: 0 Chinese, 1 "bg", 2 English, 3
                            // Japanese, 4 Korean. CoreData.langIndex selects among them below.
                            sort.langs[2] = nodeText;
                            break;
                        case "cnname":
                            sort.langs[0] = nodeText;
                            break;
                        case "bgname":
                            sort.langs[1] = nodeText;
                            break;
                        case "jpname":
                            sort.langs[3] = nodeText;
                            break;
                        case "krname":
                            sort.langs[4] = nodeText;
                            break;
                    }
                }
                // The display name is fixed at parse time from the current langIndex. Changing the
                // language later does not update Sorts already in the list.
                sort.name = sort.langs[CoreData.langIndex];
                ChannelData.listSort.add(sort);
            }
        }
        return true;
    }

    /**
     * Generic root/item/field reader using dom4j. It returns one map per direct child named
     * itemName, each mapping field tag to text. Null comes back for any empty argument, a root
     * name other than rootName, or any parse exception.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> parseThreeLayerXml(String xml, String rootName, String itemName) {
        if (TextUtils.isEmpty(xml) || TextUtils.isEmpty(rootName) || TextUtils.isEmpty(itemName)) {
            return null;
        }

        List<Map<String, String>> list = new ArrayList<>();
        try {
            // parseText throws on malformed XML, and the broad catch below turns that into null.
            org.dom4j.Element root = DocumentHelper.parseText(xml).getRootElement();
            if (!root.getName().equals(rootName)) {
                return null;
            }

            for (Iterator<org.dom4j.Element> itemIter = root.elementIterator(); itemIter.hasNext(); ) {
                org.dom4j.Element item = itemIter.next();
                if (item.getName().equals(itemName)) {
                    Map<String, String> map = new HashMap<>();
                    for (Iterator<org.dom4j.Element> childIter = item.elementIterator(); childIter.hasNext(); ) {
                        org.dom4j.Element child = childIter.next();
                        // Field names are keys, so a repeated field keeps its last text. getText
                        // takes only the element's own text, not text from deeper elements.
                        map.put(child.getName(), child.getText());
                    }
                    list.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Maps each <channel>'s id attribute to an EpgInfo holding up to two trimmed schedule slots.
     * Returns null on empty input or any parse error.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, EpgInfo> parseEpg4KXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        Map<String, EpgInfo> mapEpg = new HashMap<>();
        try {
            org.dom4j.Element root = DocumentHelper.parseText(xml).getRootElement();
            for (Iterator<org.dom4j.Element> iterator = root.elementIterator(); iterator.hasNext(); ) {
                org.dom4j.Element element = iterator.next();
                if ("channel".equals(element.getName())) {
                    EpgInfo epgInfo = new EpgInfo();
                    String id = element.attributeValue("id");
                    String name = element.attributeValue("name");
                    // elementTextTrim returns null when the child is absent, so a missing slot
                    // leaves the field null.
                    String time1 = element.elementTextTrim("time1");
                    String title1 = element.elementTextTrim("title1");
                    String time2 = element.elementTextTrim("time2");
                    String title2 = element.elementTextTrim("title2");
                    epgInfo.id = id;
                    epgInfo.name = name;
                    epgInfo.time1 = time1;
                    epgInfo.title1 = title1;
                    epgInfo.time2 = time2;
                    epgInfo.title2 = title2;
                    // A channel without an id attribute is stored under a null key, which HashMap
                    // allows. Later entries with the same id replace earlier ones.
                    mapEpg.put(id, epgInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mapEpg;
    }

    /**
     * Maps a date to the string resource for its weekday, using the device's default Calendar.
     */
    private static int getWeekFromDate(Date date) {
        int[] arrWeeks = new int[]{
                R.string.txt_week0,
                R.string.txt_week1,
                R.string.txt_week2,
                R.string.txt_week3,
                R.string.txt_week4,
                R.string.txt_week5,
                R.string.txt_week6
        };
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting 1 indexes the array
        // from 0. Sunday maps to txt_week0 and Monday (2) to txt_week1.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return arrWeeks[w];
    }

}
