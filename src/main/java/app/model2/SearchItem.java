package app.model2;

/**
 * One search result: posterFile is the poster path under the files dir, key its encrypted form,
 * description the detail XML url and genre the video type.
 */
public class SearchItem {
    public String name, category, posterFile, key, posterUrl, description, actor, releaseDate, genre;

    public String getName() {
        return name;
    }

    public String getActor() {
        return actor;
    }

    public String getReleasedate() {
        return releaseDate;
    }

    public String getVType() {
        return genre;
    }

    public String getLocalImg() {
        return posterFile;
    }

    public String getImg() {
        return posterUrl;
    }
}
