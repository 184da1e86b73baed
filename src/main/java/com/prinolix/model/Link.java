package com.prinolix.model;

/**
 * One episode link of the older data layer (coredata.XmlParser).
 */
public class Link {
    private String servertype;
    private String filmid;
    private String filmname;
    private String format;
    private String type;
    private String vodid;
    private String server1;
    private String server2;
    private String server3;
    private String duration;
    private int width;
    private int height;

    public void setServertype(String servertype) {
        this.servertype = servertype;
    }

    public void setFilmid(String filmid) {
        this.filmid = filmid;
    }

    public void setFilmname(String filmname) {
        this.filmname = filmname;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVodid(String vodid) {
        this.vodid = vodid;
    }

    public void setServer1(String server1) {
        this.server1 = server1;
    }

    public void setServer2(String server2) {
        this.server2 = server2;
    }

    public void setServer3(String server3) {
        this.server3 = server3;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
