package app.data;

/**
 * A 4K channel: one entry of EpgCache.groupList.
 */
public class Channel {
    public String videoId;
    public String channelId;
    public String videoName;
    public String epg;
    public String epgId;
    public String logo;
    public int index;
}
