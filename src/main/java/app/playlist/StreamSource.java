/*
 * One playable source for a channel: stream URL, logo and EPG address, starting empty.
 */
package app.playlist;

public class StreamSource {
    public String url;
    public String logo;
    public String epgUrl;

    public StreamSource() {
        this.url = "";
        this.logo = "";
        this.epgUrl = "";
    }
}
