/*
 * Static settings for the coretv code; ChannelXmlHandlerCore fills the server addresses and icon
 * version from the channel XML, and sqLiteUtil must be set before ChannelData.load reads
 * favourites.
 */
package com.zalvolio.iptvgo.coredata.coretv;

public class CoreData {
    public static String g_account="";
    public static String g_password="";
    public static String g_mac="";
    public static int dualClientState=0;
    public static String master;
    public static String EPG_URL;
    public static String ICON_URL;
    public static String PDATA_URL;
    public static String FAKE_OPTION_URL;
    public static int ICON_VERSION;
    public static String ICON_ZIP_URL;
    public static SQLiteUtil sqLiteUtil;
    public static int decodeIndex=0;
    public static long activatedTime=0;
    public static long timeDiff=0;
    public static final int FUTURE_TIME=2115947647;
    public static boolean isPhone=false;
    public static boolean isSpecialDevice=false;
}
