/*
 * Named group of channels with a hidden flag; starts unnamed, empty and visible.
 */
package app.playlist;

import java.util.ArrayList;
import java.util.List;

public class Category {
    public String name;
    public List<Channel> channels;
    public boolean hidden;

    public Category() {
        this.name = "";
        this.channels = new ArrayList<>();
        this.hidden = false;
    }
}
