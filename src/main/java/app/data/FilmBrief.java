package app.data;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map between activities as a Serializable extra.
 */
public class FilmBrief implements Serializable {

    public Map map;

    public FilmBrief(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }

    public Map toMap() {
        return map;
    }
}
