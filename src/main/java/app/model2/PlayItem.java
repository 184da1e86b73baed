/*
 * Mutable holder for one title's details, filled through setters and read through its public
 * fields. Several setters store under other names: setVtype into videoType, setReleasedate into
 * releaseDate, setKey into img, setImg into posterUrl and setLinks into episodes. Unlike Brief and
 * Episode, it is not Parcelable.
 */
package app.model2;

import java.util.List;

/**
 * Details of one title as parsed by DetailLoadTask.
 */
public class PlayItem {
    public String name, type, videoType, releaseDate, actor, director, description, img;
    public List<Episode> episodes;
    public String taskid, country, language, rating, posterUrl;

    public void setName(String name) {
        this.name = name;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setVtype(String vtype) {
        videoType = vtype;
    }

    public void setReleasedate(String releasedate) {
        releaseDate = releasedate;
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
        img = key;
    }

    public void setImg(String img) {
        posterUrl = img;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here.
     */
    public void setLinks(List<Episode> links) {
        episodes = links;
    }
}
