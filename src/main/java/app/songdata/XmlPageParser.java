/*
 * Parses a paged XML response into a list of item maps plus the page number and total count it
 * reports. The root element must have the expected tag. Its direct children named itemTag each
 * become one map from child element name to text, while children named page and total set the two
 * numbers. Bad input, a wrong root or a parse failure returns null instead of throwing.
 */
package app.songdata;

import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import app.vod.nav.PageResult;

public class XmlPageParser {

    public static PageResult<List<Map<String, String>>, Integer, Integer> parseResultPage(String xml, String rootTag, String itemTag) {
        // Empty or null xml, rootTag or itemTag returns null before any parsing.
        if (TextUtils.isEmpty(xml) || TextUtils.isEmpty(rootTag) || TextUtils.isEmpty(itemTag)) {
            return null;
        }
        ArrayList<Map<String, String>> resultItems = new ArrayList<>();
        try {
            SAXReader reader = new SAXReader();
            // external entities are never resolved
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Element rootElement = reader.read(new StringReader(xml)).getRootElement();
            if (!rootElement.getName().equals(rootTag)) {
                return null;
            }
            Iterator<Element> itemElements = rootElement.elementIterator();
            // page and total stay 0 when absent, and if either appears more than once the last one
            // wins. For example, <list><item><a>1</a></item><page>2</page><total>30</total></list>
            // with tags list and item gives [{a=1}], 2 and 30.
            int startIndex = 0;
            int totalCount = 0;
            while (itemElements.hasNext()) {
                Element itemElement = itemElements.next();
                if (itemElement.getName().equals(itemTag)) {
                    HashMap<String, String> item = new HashMap<>();
                    Iterator<Element> argElements = itemElement.elementIterator();
                    while (argElements.hasNext()) {
                        Element argElement = argElements.next();
                        // A repeated child name overwrites the earlier entry, so the last value is
                        // kept.
                        item.put(argElement.getName(), argElement.getText());
                    }
                    resultItems.add(item);
                } else if ("page".equals(itemElement.getName())) {
                    // A non-numeric page or total throws NumberFormatException, and the catch
                    // below turns that into null, discarding any items already collected.
                    startIndex = Integer.parseInt(itemElement.getText());
                } else if ("total".equals(itemElement.getName())) {
                    totalCount = Integer.parseInt(itemElement.getText());
                }
            }
            return new PageResult<>(resultItems, startIndex, totalCount);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
