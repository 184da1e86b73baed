package com.prinolix.model;

/**
 * A search result of the older adapter (com.prinolix.adapter.SearchResultAdapter).
 */
public class ItemSearchResult {
    public String name, actor, releasedate, vType, localImg, img;

    public String getName() {
        return name;
    }

    public String getActor() {
        return actor;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public String getVType() {
        return vType;
    }

    public String getLocalImg() {
        return localImg;
    }

    public String getImg() {
        return img;
    }
}
