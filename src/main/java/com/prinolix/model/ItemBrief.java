package com.prinolix.model;

/**
 * A title of a category page in the older data layer (coredata.SQLiteUtil).
 */
public class ItemBrief {
    private String cate;
    private String name;
    private String key;
    private String localImg;
    private String img;
    private String url;
    private String type;

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocalImg(String localImg) {
        this.localImg = localImg;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }
}
