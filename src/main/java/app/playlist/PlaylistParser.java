/*
 * Builds Store.categories from playlist XML as a SAX parser walks it, and copies a few text values
 * into Config. startElement picks an action per tag: setting tags turn text capture on, Root sets
 * Store.remainingDays, Category opens a new current category, and Channel appends a channel with
 * one stream to it. characters gathers text only while capture is on and an element is open.
 * endElement then trims and stores it. Parsing therefore writes shared static state.
 */
package app.playlist;

import app.util.AppUtils;

import com.zalvolio.iptvgo.App;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// SAX handler that fills the category and channel lists from the playlist XML
// and keeps some of the configuration values it carries.
public class PlaylistParser extends DefaultHandler {
    /**
     * Set to 1 on every element start and 0 on every end, so whitespace after a closing tag is
     * never captured.
     */
    public int state;
    /**
     * True only after a setting tag opens; Root, Category and Channel turn it off.
     */
    public boolean inValue = false;
    public final StringBuilder textBuffer = new StringBuilder();
    /**
     * Channel elements are added to this, so a Category must have started before them.
     */
    public Category nowIn;
    /**
     * Counts every Channel element, including those in categories kept out of Store.
     */
    public int channelCount = 0;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr) {
        switch (localName) {
            case "builder_ver":
            case "expire":
            case "auth_addr":
            case "payment_url":
            case "unlink_addr":
            case "m3u8_addr":
            case "vod_addr":
            case "playback_url":
            case "apk_addr":
            case "fake_option_addr":
            case "upgrade_ver":
            case "DisPlayDevNo":
            case "master":
            case "notify":
            case "notify_private":
            case "expire_private":
            case "last_androidid":
            case "vip_days":
            case "icon_ver":
            case "epg_url":
            case "pdata_addr":
            case "icon_url":
            case "search_addr":
            case "upgrade_url":
            case "timestamp":
                inValue = true;
                break;
            case "Root":
                inValue = false;
                if (attr.getValue("RemainingDays") != null)
                    Store.remainingDays = Integer.parseInt(attr.getValue("RemainingDays"));
                break;
            case "Category":
                inValue = false;
                nowIn = new Category();
                nowIn.name = attr.getValue("Name");
                if (attr.getValue("PwdMode") != null)
                    nowIn.hidden = Integer.parseInt(attr.getValue("PwdMode")) == 1;
                // A category with PwdMode 1 is left out of Store.categories while the HideCR
                // preference is on; its channels still attach to nowIn but never reach the list.
                if (!nowIn.hidden || !AppUtils.getBoolean(App.instance.getApplicationContext(), "HideCR", false))
                    Store.categories.add(nowIn);
                break;
            case "Channel":
                inValue = false;

                Channel ch = new Channel();
                nowIn.channels.add(ch);
                channelCount++;

                ch.name = attr.getValue("Name");
                StreamSource src = new StreamSource();

                src.url = attr.getValue("Url");
                src.logo = attr.getValue("logo");
                src.epgUrl = attr.getValue("epg");

                ch.streams.add(src);
                boolean hidden = attr.getValue("PwdMode") != null
                        ? Integer.parseInt(attr.getValue("PwdMode")) == 1
                        : nowIn.hidden;

                // Id joins category name, channel name and a fixed 0, e.g. News-BBC-0.
                ch.id = nowIn.name + "-" + ch.name + "-" + "0";
                break;
        }

        state = 1;
    }

    @Override
    public void characters(char[] buf, int offset, int length) {
        if(!inValue || state != 1)
            return;
        textBuffer.append(new String(buf, offset, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if(inValue) {
            String s = textBuffer.toString().trim();
            // Clearing here keeps one value's text from running into the next.
            textBuffer.setLength(0);

            switch (localName) {
                case "epg_url":
                    Config.epgUrl = s;
                    break;
                case "pdata_addr":
                    Config.pdataUrl = s;
                    break;
                case "icon_ver":
                    // A non-numeric icon_ver throws NumberFormatException out of the handler.
                    Config.iconVersion = Integer.parseInt(s);
                    break;
                case "icon_url":
                    Config.iconUrl = s;
                    break;
            }
        }

        state = 0;
    }
}
