/*
 * Answers only GET, over HTTP/1.0, with one thread per connection and the connection closed after
 * each reply; of a Range header it reads just the start N of "bytes=N-" and sends from N to the
 * end, so a range with an end or with several parts gets the same tail.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Function;

/**
 * A small HTTP/1.0 GET server on 127.0.0.1 (stand-in for the provider's web servers and for libdual's loopback
 * stream ports). Each request path goes to the handler, which gives the body or null (404). Writing can be
 * paused and resumed; stop() closes the port. "Range: bytes=N-" is honoured.
 */
public final class Http implements Runnable {
    private final ServerSocket socket;
    private final Function<String, byte[]> handler;
    private volatile boolean paused;
    private volatile boolean stopped;

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving. */
    public Http(int port, Function<String, byte[]> handler) throws IOException {
        this.socket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        this.handler = handler;
        Thread t = new Thread(this, "standin-http-" + socket.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void pause(boolean pause) {
        paused = pause;
    }

    public void stop() {
        stopped = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "standin-http-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            String request = readLine(in);
            String line;
            long from = 0;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("range:") && l.contains("bytes=")) {
                    String r = l.substring(l.indexOf("bytes=") + 6);
                    from = Long.parseLong(r.substring(0, r.indexOf('-')).trim());
                }
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            byte[] body = parts.length > 1 && "GET".equals(parts[0]) ? handler.apply(parts[1]) : null;
            if (body == null) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            int start = (int) Math.min(from, body.length);
            String head = (start > 0 ? "HTTP/1.0 206 Partial Content\r\nContent-Range: bytes " + start + "-" + (body.length - 1)
                    + "/" + body.length + "\r\n" : "HTTP/1.0 200 OK\r\n")
                    + "Content-Type: " + type(parts[1]) + "\r\nAccept-Ranges: bytes\r\nContent-Length: "
                    + (body.length - start) + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            for (int i = start; i < body.length && !stopped; i += 8192) {
                while (paused && !stopped) {
                    Thread.sleep(20);
                }
                out.write(body, i, Math.min(8192, body.length - i));
            }
            out.flush();
        } catch (IOException | InterruptedException | RuntimeException ignored) {
            // the client went away or the port was stopped
        }
    }

    private static String type(String path) {
        if (path.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (path.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".apk") || path.endsWith(".zip")) return "application/octet-stream";
        return "video/mp2t";
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return b < 0 && sb.length() == 0 ? null : sb.toString();
    }
}
