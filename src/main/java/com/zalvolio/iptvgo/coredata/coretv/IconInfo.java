package com.zalvolio.iptvgo.coredata.coretv;

/**
 * Icon address with a version number that starts at -1 until set.
 */
public class IconInfo {
    public String url;
    public int version=-1;
}
