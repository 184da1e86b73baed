package app.model2;

import java.util.List;

/**
 * Details of one title as parsed by DetailLoadTask.
 */
public class PlayItem {
    public String name, type, videoType, releaseDate, actor, director, description, img;
    public List<Episode> episodes;
}
