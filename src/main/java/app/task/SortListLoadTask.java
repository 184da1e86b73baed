/*
 * Loads the channel group list during login and rebuilds the shared EpgCache.channelInfos list.
 * run shows a loading hint and fetches the list synchronously with the user's credentials and
 * language. On success it fills the list with two built-in entries, followed by one entry per sort
 * element. Every exit path sets loadedFlag to true and then runs onComplete, so a completion check
 * sees this step as done even when loading failed. UI work is posted through runOnUiThread.
 */
package app.task;

import android.text.TextUtils;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.LoginActivity;

import app.data.AppConfig;
import app.data.ChannelInfo2;
import app.data.EpgCache;
import app.data.XmlParser;

import dnet.VideoClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 登录界面, 加载频道分组列表
 */
public final class SortListLoadTask implements Runnable {

      public final LoginActivity activity;
      public final String userName,
              password,
              androidId;
      /**
       * Set to true on every path out of run, whether loading succeeded or failed.
       */
      public final AtomicBoolean loadedFlag;
      public final Runnable onComplete;


      public SortListLoadTask(LoginActivity a,
                              String userName,
                              String password,
                              String androidId,
                              AtomicBoolean f,
                              Runnable c) {

            this.activity = a;
                 this.userName = userName;
                 this.password = password;
                 this.androidId = androidId;
                 this.loadedFlag = f;
                 this.onComplete = c;
      }


     @ Override
      public final void run() {

            LoginActivity a = this.activity;
            String userName = this.userName,
                    password = this.password,
                    androidId = this.androidId;
            AtomicBoolean f = this.loadedFlag;
            Runnable c = this.onComplete;

            a.runOnUiThread(new ShowGettingSortHintTask(a));

            // Blocking call; lang is the supportedLanguages entry for the saved language index.
            String result = VideoClient.getStaticData(
                    String.format(Locale.ENGLISH,
                            "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                            AppConfig.sortListUrl,
                            userName,
                            password,
                            androidId,
                            AppConfig.supportedLanguages[AppConfig.languageIndex],
                            506
                    )
            );

            // A reply starting with "-" or "+" is an error message. It is shown on the login
            // screen, and the previous list stays as it was, because the list is only cleared
            // after this check.
            if ( result.startsWith("-")
                    || result.startsWith("+")
            ) {

                  a.runOnUiThread(new LoginErrorHintTask(a, result));
                  f.set(true);
                  c.run();
                  return;
            }

            // From here on the list is rebuilt; empty, unparsable or non-"sorts" replies leave
            // only the two built-in entries in it.
            List<ChannelInfo2> l = EpgCache.channelInfos;
            l.clear();
            ChannelInfo2 s;
            // Negative indexes mark the built-in groups, -1 for all channels and -2 for favorites;
            // their label goes into logoUrl, the same field that real groups use for their display
            // name.
            s = new ChannelInfo2();
            s.index = -1; //插入"全部"
            s.logoUrl = a.getString(R.string.txt_sort_all);
            l.add(s);
            s = new ChannelInfo2();
            s.index = -2; //插入"收藏"
            s.logoUrl = a.getString(R.string.txt_sort_fav);
            l.add(s);
            byte[] bytes = XmlParser.keyBytes;

            if ( TextUtils.isEmpty(result) ) {
                  f.set(true);
                  c.run();
                  return;
            }

            /* 定义 xml 文档树 */
            Document d;

            /* 解析 xml 文件 */
            ByteArrayInputStream stream = new ByteArrayInputStream( result.getBytes() ); //文件流转换
            try {

                  d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                          .parse(stream);

            } catch (ParserConfigurationException | SAXException
                    | IOException e) {

                  e.printStackTrace();
                  f.set(true);
                  c.run();
                  return;
            }

            Element s1 = d.getDocumentElement();
            String doc = s1.getNodeName();

            /* 开始遍历 */
            if ( doc.equals("sorts") ) {

                  // Only sort children of a root named "sorts" are read; any other root name
                  // yields no groups.
                  NodeList groupList = s1.getChildNodes();
                  for (int i = 0; i < groupList.getLength(); i ++) {

                        Node group = groupList.item(i);
                        String s2 = group.getNodeName();
                        if ( !s2.equals("sort") ) continue;

                        NodeList channelList = group.getChildNodes();
                        ChannelInfo2 info = new ChannelInfo2();
                        // Each child's text fills at most one field; whitespace text nodes (named
                        // "#text") and unknown tags fall through the switch.
                        for (int j = 0; j < channelList.getLength(); j ++) {

                              Node channel = channelList.item(j);
                              String item = channel.getNodeName();
                              String itemValue = channelList.item(j).getTextContent();
                              switch (item) {

                                    // The id text is kept in name; index is not set for real
                                    // groups.
                                    case "id": //频道id
                                          info.name = itemValue;
                                          break;
                                    case "cnname": //中文
                                          // programTitles slots 0 to 4 follow the language index
                                          // order used by BaseLocaleActivity: China, Taiwan, US,
                                          // Japan, Korea.
                                          info.programTitles[0] = itemValue;
                                          break;
                                    case "bgname": //繁体
                                          info.programTitles[1] = itemValue;
                                          break;
                                    case "enname": //英文
                                          info.programTitles[2] = itemValue;
                                          break;
                                    case "jpname": //日文
                                          info.programTitles[3] = itemValue;
                                          break;
                                    case "krname": //韩文
                                          info.programTitles[4] = itemValue;
                              }
                        }

                        // The display name is the title for the current language, e.g. index 2
                        // picks the enname text.
                        info.logoUrl =
                                info.programTitles[AppConfig.languageIndex];
                        EpgCache.channelInfos.add(info);
                  }
            }

            // The flag is set before onComplete runs, so a check inside onComplete sees this load
            // as finished.
            f.set(true);
            c.run();
      }
}
