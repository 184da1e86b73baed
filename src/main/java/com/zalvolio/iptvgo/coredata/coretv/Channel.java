/*
 * A channel parsed from the channel-list XML, with its stream entries and the category-name-custom
 * key used for favourites.
 */
package com.zalvolio.iptvgo.coredata.coretv;

import java.util.ArrayList;
import java.util.List;

public class Channel {
    public String name="";
    public List<ChannelItem> items=new ArrayList<>();
    public List<ChannelItemWithEpg> itemsWithEpg=new ArrayList<>();
    public boolean isCustom=false;

    public String favKey="";

    public String id="";

    public boolean pwdMode=false;
}
