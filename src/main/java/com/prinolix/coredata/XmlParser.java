/*
 * Parses three kinds of XML text with dom4j: a category list, one page of brief item entries, and
 * one item's detail. The category parse stores each category's type in CoreData.mapCateType, and
 * the brief parse reads it back by the root's name attribute, so a category has to be parsed
 * before its pages for the type to be found. Brief entries are written to SQLite through
 * sqLiteUtil.saveMovie, and the page value goes to CoreData.mapCatePage. In the detail parse,
 * several fields are Base64-decoded, passed to AppUtils.decrypt with DES_KEY, and read back as
 * UTF-8. Each method catches every exception, prints it, and returns null or false.
 */
package com.prinolix.coredata;

import android.text.TextUtils;
import android.util.Base64;

import app.util.AppUtils;
import app.model2.ChannelInfo;
import app.model2.PlayItem;
import app.model2.Episode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * xml文件解析器
 */
public class XmlParser {
    /** 解密用的 KEY */
    private static final byte[] DES_KEY = "CHANGEME".getBytes();

    /**
     * 解析影视分类信息
     *
     * @param s 影视分类信息
     * @return 影视分类列表
     */
    public static List<ChannelInfo> parseCategoryXml(String s) {
        // Null or empty input returns null, the same result as a parse failure, so callers cannot
        // tell the two apart.
        if (TextUtils.isEmpty(s)) return null;

        List<ChannelInfo> lstCategory = new ArrayList<>(8);
        try {
            Document doc = DocumentHelper.parseText(s);
            Element root = doc.getRootElement();
            // Only direct children of the root are visited, and only elements named file become
            // categories.
            Iterator<Element> elements = root.elementIterator();
            while (elements.hasNext()) {
                Element element = elements.next();
                if ("file".equals(element.getName())) {
                    ChannelInfo category = new ChannelInfo();
                    String name = element.elementTextTrim("name");
                    String url = element.elementTextTrim("url");
                    String type = element.elementTextTrim("type");
                    category.setName(name);
                    String[] splitUrl = url.split("/");
                    category.setUrl(
                        url.substring(0, url.lastIndexOf("/") + 1) + "%d"
                            + url.substring(url.lastIndexOf("."))
                    );
                    category.setType(type);
                    category.setCate(splitUrl[splitUrl.length - 2]);
                    lstCategory.add(category);
                    // This shared map is what parseItemBriefXml consults, keyed by the same cate
                    // value.
                    CoreData.mapCateType.put(category.getCate(), type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Categories already put into CoreData.mapCateType stay there even though the list is
            // dropped.
            lstCategory = null;
        }

        return lstCategory;
    }

    /**
     * 解析影视简略信息
     *
     * @param s 影视简略信息
     * @param page 页号
     * @param sqLiteUtil SQLite 辅助类
     * @return true - 解析成功，false - 解析失败
     */
    public static boolean parseItemBriefXml(String s, int page, SQLiteUtil sqLiteUtil) {
        if (TextUtils.isEmpty(s)) return false;

        try {
            Document doc = DocumentHelper.parseText(s);
            Element root = doc.getRootElement();
            // The root's name attribute must equal a cate key recorded by parseCategoryXml.
            String cate = root.attributeValue("name");
            String type = CoreData.mapCateType.get(cate);
            Iterator<Element> elements = root.elementIterator();
            while (elements.hasNext()) {
                Element element = elements.next();
                if ("file".equals(element.getName())) {
                    String name = element.elementTextTrim("name");
                    String img = element.elementTextTrim("img");
                    String url = element.elementTextTrim("url");
                    // Rows are saved one at a time, so rows saved before a later exception stay
                    // stored even though the method returns false.
                    sqLiteUtil.saveMovie(type, cate, page, name, img, url);
                } else if ("page".equals(element.getName())) {
                    // The page text is stored untrimmed, and a later page element overwrites an
                    // earlier one for the same category.
                    CoreData.mapCatePage.put(cate, element.getText());
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解析影视详细信息
     *
     * @param s 影视详细信息
     * @return 影视的详细信息
     */
    public static PlayItem parseItemDetailXml(String s) {
        if (TextUtils.isEmpty(s)) return null;

        try {
            PlayItem detail = new PlayItem();
            Document doc = DocumentHelper.parseText(s);
            Element root = doc.getRootElement();
            // The title comes from the root attribute, not from a child of file.
            detail.setName(root.attributeValue("name"));
            Iterator<Element> elements = root.elementIterator();
            while (elements.hasNext()) {
                Element element = elements.next();
                // If several file elements are present, each one overwrites the same fields, so
                // the last one wins.
                if ("file".equals(element.getName())) {
                    detail.setTaskid(element.elementTextTrim("taskid"));
                    detail.setVtype(element.elementTextTrim("v_type"));
                    detail.setReleasedate(element.elementTextTrim("releasedate"));
                    detail.setActor(element.elementTextTrim("actor"));
                    detail.setDirector(element.elementTextTrim("director"));
                    detail.setCountry(element.elementTextTrim("country"));
                    detail.setDescription(element.elementTextTrim("description"));
                    // The raw Img text is kept as the key, while the image URL is built from its
                    // decrypted form appended to CoreData.VODBASE_URL plus "vod/pic/".
                    String key = element.elementTextTrim("Img");
                    detail.setKey(key);
                    detail.setImg(
                        CoreData.VODBASE_URL
                            + "vod/pic/"
                            + new String(
                                AppUtils.decrypt(Base64.decode(key, Base64.DEFAULT), DES_KEY),
                                StandardCharsets.UTF_8
                            )
                    );
                    detail.setLanguage(element.elementTextTrim("language"));
                    detail.setRating(element.elementTextTrim("rating"));

                    // Link entries from every links child of this file are gathered into one list.
                    Iterator<Element> lst = element.elementIterator("links");
                    List<Episode> links = new ArrayList<>();
                    while (lst.hasNext()) {
                        Element el = lst.next();
                        if ("links".equals(el.getName())) {
                            Iterator<Element> lk = el.elementIterator("link");
                            while (lk.hasNext()) {
                                el = lk.next();
                                Episode link = new Episode();
                                link.setServertype(el.elementTextTrim("servertype"));
                                // filmid, server1, server2 and server3 all go through the same
                                // Base64 decode, decrypt and UTF-8 path. Any failure there makes
                                // the whole detail parse return null.
                                link.setFilmid(
                                    new String(
                                        AppUtils.decrypt(Base64.decode(el.elementTextTrim("filmid"), Base64.DEFAULT), DES_KEY),
                                        StandardCharsets.UTF_8
                                    )
                                );
                                link.setFilmname(el.elementTextTrim("filmname"));
                                link.setFormat(el.elementTextTrim("format"));
                                link.setType(el.elementTextTrim("type"));
                                link.setVodid(el.elementTextTrim("vodid"));
                                link.setServer1(
                                    new String(AppUtils.decrypt(Base64.decode(el.elementTextTrim("server1"), Base64.DEFAULT), DES_KEY),
                                               StandardCharsets.UTF_8
                                    )
                                );
                                link.setServer2(
                                    new String(AppUtils.decrypt(Base64.decode(el.elementTextTrim("server2"), Base64.DEFAULT), DES_KEY),
                                               StandardCharsets.UTF_8
                                    )
                                );
                                link.setServer3(
                                    new String(AppUtils.decrypt(Base64.decode(el.elementTextTrim("server3"), Base64.DEFAULT), DES_KEY),
                                               StandardCharsets.UTF_8
                                    )
                                );
                                link.setDuration(el.elementTextTrim("duration"));
                                String width = el.elementTextTrim("width");
                                // An empty width or height becomes 0. A missing or non-numeric
                                // value throws instead, and the whole method then returns null.
                                link.setWidth(width.isEmpty() ? 0 : Integer.parseInt(width));
                                String height = el.elementTextTrim("height");
                                link.setHeight(height.isEmpty() ? 0 : Integer.parseInt(height));
                                links.add(link);
                            }
                        }
                    }
                    // The list is empty, not null, when the file has no links.
                    detail.setLinks(links);
                }
            }
            return detail;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
