/*
 * Handles the 4K screen's program guide response. It reads the body and drops it if the activity
 * is gone or another channel has become current. It then parses the XML and posts a flat list of
 * start times and titles to Uhd4KListUpdater on the UI thread. Nothing is posted for an empty body
 * or a parse error.
 */
package app.task;

import android.text.TextUtils;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

import app.data.Channel;
import app.data.XmlParser;
import app.http.HttpRequest;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 4k播放界面, 节目单加载回调
 */
public final class EpgXmlCallback implements HttpRequest.HttpResponseListener {

      public final Uhd4KActivity activity;
      /**
       * The channel the request was made for; it is compared by reference with the activity's
       * current channel so that stale replies are dropped.
       */
      public final Channel channelGroup;


      public EpgXmlCallback(Uhd4KActivity a, Channel g) {
            this.activity = a;
            this.channelGroup = g;
      }


     @ Override
      public final void onResponse(Response response) throws IOException {

            Uhd4KActivity a = this.activity;
            Channel g = this.channelGroup;

            if (!response.isSuccessful()) return;
            ResponseBody r = response.body();
            if (r == null) return;
            // The body is read before the staleness check; a failed response or one without a body
            // returns without touching the UI.
            String text = r.string();

            if (a.isDestroyed() || g != a.currentChannel) return;
            byte[] bytes = XmlParser.keyBytes;


            ArrayList<String> lp = null; //初始化列表
            // An empty body leaves lp null, so the final post is skipped.
            if ( !TextUtils.isEmpty(text) ) { //若xml字符串不为空

                  /* 定义 xml 文档树 */
                 Document d;

                  /* 解析 xml 文件 */
                  ByteArrayInputStream stream = new ByteArrayInputStream( text.getBytes() ); //文件流转换
                  try {

                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        // Every external entity or DTD reference resolves to empty input, so
                        // parsing loads nothing beyond the response text.
                        db.setEntityResolver(new EntityResolver() {
                              @Override
                              public InputSource resolveEntity(String publicId, String systemId) {
                                    return new InputSource(new StringReader(""));
                              }
                        });
                        d = db.parse(stream);

                  } catch (ParserConfigurationException | SAXException
                          | IOException e) {

                        e.printStackTrace();
                        return;
                  }

                  lp = new ArrayList<>();

                  /* 开始遍历 */
                  NodeList channelList = d.getDocumentElement().getChildNodes();
                  for (int i = 0; i < channelList.getLength(); i ++) {

                        Node chan = channelList.item(i);
                        // Only direct children of the root named "programme" are read; whitespace
                        // text nodes are named "#text" and are skipped here.
                        if ( !chan.getNodeName().equals("programme") ) continue;

                        NodeList programmeList = chan.getChildNodes();
                        for (int j = 0; j < programmeList.getLength(); j ++) {

                              Node program = programmeList.item(j);
                              String item = program.getNodeName();
                              String itemValue = program.getTextContent();

                              // Start and title values go into one list in document order, e.g.
                              // start, title, start, title for two programmes whose children
                              // appear in that order.
                              if ( item.equals("start")
                                      || item.equals("title") )
                                    lp.add(itemValue);
                        }
                  }
            }

            // lp is non-null only after a successful parse, even when it is empty.
            if (lp != null)
                  a.runOnUiThread(new Uhd4KListUpdater(a, lp));
      }
}
