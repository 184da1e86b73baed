/*
 * Turns XML response strings into maps, lists and cache entries, with each method parsing one
 * document shape on its own. dom4j handles channel schedules and generic element lists, and the
 * JDK DOM parser handles the program guide, version, playback and update documents. Each method
 * returns null, or false, when the input is empty or parsing fails. Only parseProgramGuide writes
 * shared state, into EpgCache.programGuide. Every method looks for its records among the root
 * element's direct children.
 */
package app.data;

import android.text.TextUtils;

import app.playlist.Account;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {
    public static final byte[] keyBytes = "CHANGEME".getBytes();

    /**
     * Maps each root child named channel, keyed by its id attribute, to an Account whose name,
     * host, user and password hold time1, title1, time2 and title2. A later channel with the same
     * id replaces the earlier one. A channel without an id is stored under a null key.
     */
    public static Map<String, Account> parseChannelSchedules(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        Map<String, Account> channelSchedules = new HashMap<>();
        try {
            org.dom4j.Document document = DocumentHelper.parseText(xml);
            Element rootElement = document.getRootElement();
            Iterator<Element> iterator = rootElement.elementIterator();
            while (iterator.hasNext()) {
                Element element = iterator.next();
                if ("channel".equals(element.getName())) {
                    Account scheduleInfo = new Account();
                    String channelId = element.attributeValue("id");
                    // elementTextTrim trims surrounding whitespace and gives null when the child
                    // element is absent, so missing fields leave the matching Account fields null.
                    String time1 = element.elementTextTrim("time1");
                    String title1 = element.elementTextTrim("title1");
                    String time2 = element.elementTextTrim("time2");
                    String title2 = element.elementTextTrim("title2");

                    scheduleInfo.name = time1;
                    scheduleInfo.host = title1;
                    scheduleInfo.user = time2;
                    scheduleInfo.password = title2;
                    channelSchedules.put(channelId, scheduleInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return channelSchedules;
    }

    /**
     * Fills EpgCache.programGuide from channel elements and returns true once the document parses,
     * even if it holds no channels. The cache is not cleared first, so entries from earlier calls
     * stay unless a new channel has the same id.
     */
    public static boolean parseProgramGuide(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return false;
        }

        InputStream inputStream = new ByteArrayInputStream(xml.getBytes());

        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(inputStream);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return false;
        }

        // getChildNodes also returns whitespace text nodes between elements; they fail the name
        // check and are skipped.
        NodeList channelNodes = document.getDocumentElement().getChildNodes();

        for (int i = 0; i < channelNodes.getLength(); i++) {
            Node channelNode = channelNodes.item(i);
            if (channelNode.getNodeName().equals("channel")) {
                ProgramGuide programGuide = new ProgramGuide();
                org.w3c.dom.Element element = (org.w3c.dom.Element) channelNode;
                programGuide.channelId = element.getAttribute("id");

                NodeList guideNodes = channelNode.getChildNodes();
                for (int j = 0; j < guideNodes.getLength(); j++) {
                    Node guideNode = guideNodes.item(j);
                    String nodeName = guideNode.getNodeName();
                    // getTextContent is not trimmed, unlike elementTextTrim in
                    // parseChannelSchedules, so surrounding whitespace stays in the stored values.
                    String nodeValue = guideNode.getTextContent();

                    switch (nodeName) {
                        case "time1":
                            programGuide.firstTime = nodeValue;
                            break;
                        case "title1":
                            programGuide.firstTitle = nodeValue;
                            break;
                        case "time2":
                            programGuide.secondTime = nodeValue;
                            break;
                        case "title2":
                            programGuide.secondTitle = nodeValue;
                            break;
                    }

                    // The put runs for every child node, including text nodes, so the same object
                    // is stored again while its fields fill in. A channel element with no child
                    // nodes is never stored.
                    EpgCache.programGuide.put(programGuide.channelId, programGuide);
                }
            }
        }

        return true;
    }

    /**
     * Collects the text of root children named ver, date and url into a map under those same keys.
     * An absent tag leaves its key out, and a repeated tag keeps its last value.
     */
    public static Map<String, String> parseVersionInfo(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        InputStream inputStream = new ByteArrayInputStream(xml.getBytes());

        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(inputStream);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }

        Map<String, String> versionInfo = new HashMap<>();
        NodeList childNodes = document.getDocumentElement().getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            String nodeName = node.getNodeName();

            switch (nodeName) {
                case "ver":
                    versionInfo.put("ver", node.getTextContent());
                    break;
                case "date":
                    versionInfo.put("date", node.getTextContent());
                    break;
                case "url":
                    versionInfo.put("url", node.getTextContent());
                    break;
            }
        }

        return versionInfo;
    }

    /**
     * Returns one map per root child named elementTag, mapping each of that child's element names
     * to its text. Any empty argument, or a root whose name differs from rootTag, gives null. For
     * example, a root named list holding one item with children a=1 and b=2, parsed with rootTag
     * list and elementTag item, gives [{a=1, b=2}].
     */
    public static List<Map<String, String>> parseElementList(String xml, String rootTag, String elementTag) {
        if (TextUtils.isEmpty(xml) || TextUtils.isEmpty(rootTag) || TextUtils.isEmpty(elementTag)) {
            return null;
        }

        List<Map<String, String>> elementList = new ArrayList<>();
        try {
            org.dom4j.Document document = DocumentHelper.parseText(xml);
            Element rootElement = document.getRootElement();
            if (!rootElement.getName().equals(rootTag)) {
                return null;
            }

            Iterator<Element> iterator = rootElement.elementIterator();
            while (iterator.hasNext()) {
                Element element = iterator.next();
                if (element.getName().equals(elementTag)) {
                    Map<String, String> elementData = new HashMap<>();
                    Iterator<Element> subIterator = element.elementIterator();
                    while (subIterator.hasNext()) {
                        Element subElement = subIterator.next();
                        // getText returns only this element's own text, untrimmed, without that of
                        // nested elements. A repeated child name keeps its last value.
                        elementData.put(subElement.getName(), subElement.getText());
                    }
                    elementList.add(elementData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return elementList;
    }

    /**
     * Groups programs by the name attribute of each root child named item, in a TreeMap so
     * channels come out in name order. For channel A with prgItems 08:00 News and 09:00 Film, the
     * list is [08:00, News, 09:00, Film]. Items sharing a name merge into one list, and an item
     * with no prgItem gets no entry.
     */
    public static Map<String, ArrayList<String>> parsePlaybackList(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        InputStream inputStream = new ByteArrayInputStream(xml.getBytes());

        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Any external entity or DTD the document refers to is resolved to empty content
            // instead of being read.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            document = builder.parse(inputStream);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }

        TreeMap<String, ArrayList<String>> playbackList = new TreeMap<>();
        NodeList channelNodes = document.getDocumentElement().getChildNodes();

        for (int i = 0; i < channelNodes.getLength(); i++) {
            Node channelNode = channelNodes.item(i);
            if (channelNode.getNodeName().equals("item")) {
                org.w3c.dom.Element channelElement = (org.w3c.dom.Element) channelNode;
                String channelId = channelElement.getAttribute("name");

                NodeList programNodes = channelNode.getChildNodes();
                String programTime = null;
                String programTitle = null;

                for (int j = 0; j < programNodes.getLength(); j++) {
                    if (programNodes.item(j).getNodeName().equals("prgItem")) {
                        NodeList programDetails = programNodes.item(j).getChildNodes();
                        // Reset for each program so values do not carry over from the previous
                        // prgItem. A missing time stays null and a missing name becomes an empty
                        // string, which keeps times and titles paired in the list.
                        programTime = null;
                        programTitle = "";

                        for (int k = 0; k < programDetails.getLength(); k++) {
                            Node detailNode = programDetails.item(k);
                            String detailName = detailNode.getNodeName();
                            String detailValue = detailNode.getTextContent();

                            if (detailName.equals("time")) {
                                programTime = detailValue;
                            } else if (detailName.equals("name")) {
                                programTitle = detailValue;
                            }
                        }

                        // Each program adds its time followed by its title
                        if (!playbackList.containsKey(channelId)) {
                            playbackList.put(channelId, new ArrayList<>());
                        }
                        ArrayList<String> programList = playbackList.get(channelId);
                        programList.add(programTime);
                        programList.add(programTitle);
                    }
                }
            }
        }

        return playbackList;
    }

    /**
     * Reads the url, message, vercode and type children of the root into a map under the same
     * keys. Values are untrimmed strings, and absent tags are simply missing.
     */
    public static Map<String, String> parseUpdateInfo(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        InputStream inputStream = new ByteArrayInputStream(xml.getBytes());

        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(inputStream);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }

        Map<String, String> updateInfo = new HashMap<>();
        NodeList childNodes = document.getDocumentElement().getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            String nodeName = node.getNodeName();

            switch (nodeName) {
                case "url":
                    updateInfo.put("url", node.getTextContent());
                    break;
                case "message":
                    updateInfo.put("message", node.getTextContent());
                    break;
                case "vercode":
                    updateInfo.put("vercode", node.getTextContent());
                    break;
                case "type":
                    updateInfo.put("type", node.getTextContent());
                    break;
            }
        }

        return updateInfo;
    }
}
