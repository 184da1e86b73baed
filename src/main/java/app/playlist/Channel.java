/*
 * One named channel with its stream sources and an id; every field starts empty, not null.
 */
package app.playlist;

import java.util.ArrayList;
import java.util.List;

public class Channel {
    public String name;
    public List<StreamSource> streams;
    public String id;

    public Channel() {
        this.name = "";
        new ArrayList<>();
        this.streams = new ArrayList<>();
        this.id = "";
    }
}
