/*
 * One stream address of a coretv channel, empty by default.
 */
package com.zalvolio.iptvgo.coredata.coretv;

public class ChannelItem {
    public String url="";
}
