package com.prinolix.model;

import java.util.List;

/**
 * Details of a title in the older data layer (coredata.XmlParser).
 */
public class ItemDetail {
    private String name;
    private String taskid;
    private String vtype;
    private String releasedate;
    private String actor;
    private String director;
    private String country;
    private String description;
    private String key;
    private String img;
    private String language;
    private String rating;
    private List<Link> links;

    public void setName(String name) {
        this.name = name;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public void setReleasedate(String releasedate) {
        this.releasedate = releasedate;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }
}
