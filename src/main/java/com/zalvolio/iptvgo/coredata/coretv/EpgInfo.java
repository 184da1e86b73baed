/*
 * Plain holder for one programme guide entry with two times and two titles.
 */
package com.zalvolio.iptvgo.coredata.coretv;

public class EpgInfo {
    public String id;
    public String time1;
    public String time2;
    public String name;
    public String title1;
    public String title2;
}
