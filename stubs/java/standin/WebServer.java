package standin;

import java.io.IOException;

/**
 * Stand-in for the provider's plain-HTTP hosts (epg.example / guide.example on port 8380, the channel and
 * update URLs of the catalogue): one loopback server on 127.0.0.1:8380, the port the app's EPG URLs name,
 * serving the catalogue's site/ files by path. VideoClient.getPositiveIp sends every host here.
 */
public final class WebServer {
    public static final int PORT = 8380;
    private static Http server;

    private WebServer() {
    }

    /** Starts the server once per class loader. If the port is taken (another test JVM with the same
     *  stand-in), that server already serves the same catalogue. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = new Http(PORT, Catalogue::site);
        } catch (IOException e) {
            System.err.println("standin: 127.0.0.1:" + PORT + " in use, using the server already there");
        }
    }
}
