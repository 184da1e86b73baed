/*
 * SAX handler that turns channel-list XML into categories and channels and pulls a few server
 * settings out of it. startElement builds a Category or Channel from attributes and, for known
 * setting elements, sets flag so characters collects their text; endElement then stores selected
 * texts in CoreData and empties the buffer. Channels attach to the most recent Category, so a
 * Channel element before any Category fails on a null category.
 */
package com.zalvolio.iptvgo.coredata.coretv;

import app.util.AppUtils;
import com.zalvolio.iptvgo.App;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelXmlHandlerCore extends DefaultHandler {
    /**
     * True while element text should be collected; Category, Channel and Root reset it, and
     * unlisted elements leave it as it was.
     */
    private boolean flag;
    private Category currentCategory;
    /**
     * 1 after a start tag and 0 after an end tag, so whitespace following a closing tag is not
     * added to the buffer.
     */
    private int state;
    private int channelCount;
    private final StringBuilder sb;

    public ChannelXmlHandlerCore() {
        super();
        flag = false;
        state = 0;
        channelCount = 0;
        sb = new StringBuilder();
    }
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A parser that is not namespace-aware can report an empty localName, so the qualified
        // name is used then.
        switch (localName.isEmpty() ? qName : localName){
            case "Category":{
                flag=false;
                currentCategory=new Category();
                currentCategory.name=attributes.getValue("Name");
                if(attributes.getValue("PwdMode")!=null){
                    // A non-numeric value throws NumberFormatException and ends the parse; only 1
                    // counts as true.
                    currentCategory.pwdMode=Integer.parseInt(attributes.getValue("PwdMode"))==1;
                }
                // A protected category is left out of defaultCategories when HideCR is set, yet it
                // stays current, so its channels attach to it and vanish with it.
                if(currentCategory.pwdMode && AppUtils.getBoolean(App.instance.getApplicationContext(),"HideCR",false)){
                    break;
                }
                ChannelData.defaultCategories.add(currentCategory);
                break;
            }
            case "Channel":{
                flag=false;
                Channel channel=new Channel();
                currentCategory.channels.add(channel);
                // Ids count up across the whole document, hidden categories included: the third
                // Channel element gets id 2.
                channel.id=String.valueOf(channelCount++);
                channel.name=attributes.getValue("Name");

                ChannelItemWithEpg itemWithEpg=new ChannelItemWithEpg();
                itemWithEpg.chid=attributes.getValue("Url");
                itemWithEpg.icon=attributes.getValue("logo");
                itemWithEpg.epg=attributes.getValue("epg");
                channel.itemsWithEpg.add(itemWithEpg);

                if(attributes.getValue("PwdMode")!=null){
                    channel.pwdMode=Integer.parseInt(attributes.getValue("PwdMode"))==1;
                }else{
                    channel.pwdMode=currentCategory.pwdMode;
                }

                channel.favKey=currentCategory.name+"-"+channel.name+"-"+(channel.isCustom ? 1 : 0);
                break;
            }
            case "Root":{
                flag=false;
                if(attributes.getValue("RemainingDays")!=null){
                    ChannelData.remainingDays=Integer.parseInt(attributes.getValue("RemainingDays"));
                }
                break;
            }
            case "timestamp":
            case "DisPlayDevNo":
            case "vod_addr":
            case "builder_ver":
            case "unlink_addr":
            case "last_androidid":
            case "payment_url":
            case "search_addr":
            case "auth_addr":
            case "pdata_addr":
            case "fake_option_addr":
            case "master":
            case "epg_url":
            case "expire":
            case "vip_days":
            case "playback_url":
            case "m3u8_addr":
            case "notify":
            case "apk_addr":
            case "upgrade_ver":
            case "upgrade_url":
            case "notify_private":
            case "expire_private":
            case "icon_url":
            case "icon_ver":{
                flag=true;
                break;
            }
        }
        state=1;
    }
    @Override
    public void endElement(String uri, String localName, String qName) {
        if(flag){
            // characters may deliver one text node in several pieces, so the buffer is joined and
            // trimmed here, then emptied for the next element.
            String s=sb.toString().trim();
            sb.setLength(0);
            // Only these six names are stored; text of the other listed elements is read and
            // discarded.
            switch (localName.isEmpty() ? qName : localName){
                case "pdata_addr":{
                    CoreData.PDATA_URL=s;
                    break;
                }
                case "master":{
                    CoreData.master =s;
                    break;
                }
                case "fake_option_addr":{
                    CoreData.FAKE_OPTION_URL=s;
                    break;
                }
                case "epg_url":{
                    CoreData.EPG_URL =s;
                    break;
                }
                case "icon_url":{
                    CoreData.ICON_ZIP_URL=s;
                    break;
                }
                case "icon_ver":{
                    // A non-numeric version throws and stops the parse.
                    CoreData.ICON_VERSION = Integer.parseInt(s);
                    break;
                }
            }
        }
        state=0;
    }
    @Override
    public void characters(char[] ch, int start, int length) {
        if(flag && state==1){
            sb.append(new String(ch, start, length));
        }
    }
}
