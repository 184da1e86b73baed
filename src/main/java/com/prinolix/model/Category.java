package com.prinolix.model;

/**
 * A VOD category of the older data layer (coredata.XmlParser).
 */
public class Category {
    private String cate;
    private String name;
    private String url;
    private String type;

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getCate() {
        return cate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }
}
