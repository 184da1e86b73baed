package app.model2;

/**
 * Plain holder; all four fields stay null until assigned.
 */
public class ChannelInfo {
    public String name, url, group, logo;
}
