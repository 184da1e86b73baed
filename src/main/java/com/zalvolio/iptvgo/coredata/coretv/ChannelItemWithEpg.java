package com.zalvolio.iptvgo.coredata.coretv;

/**
 * Stream id, logo and guide reference from a Channel element's attributes.
 */
public class ChannelItemWithEpg {
    public String chid="";
    public String icon="";
    public String epg="";
}
