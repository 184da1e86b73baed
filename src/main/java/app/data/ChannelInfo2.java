/*
 * Plain holder for a channel's index, name, logo URL and five program-title slots.
 */
package app.data;

public class ChannelInfo2 {
    public int index;
    public String logoUrl;
    public String name;
    public String[] programTitles = new String[5];
}
