package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the provider's servers behind libdual: the catalogue in stubs/resources/catalogue, read from the
 * class path. Files under site/ are looked up by the path of the requested URL (the host is ignored, every
 * catalogue host is this one server). Text files may carry markers that are filled in when served:
 * {{des:live|vod1:TEXT}} = Base64 of DES(TEXT) with the app's own key (XmlParser.keyBytes, CryptoKeys.KEY),
 * {{day:N}} = yyyy-MM-dd of today+N days, {{date:N}} = yyyyMMdd, {{time:M}} = "yyyy-MM-dd HH:mm" of now+M minutes,
 * {{epoch:D}} = epoch seconds of now+D days, {{web}} = 127.0.0.1:port of the loopback web server.
 */
public final class Catalogue {
    private static final Pattern MARK = Pattern.compile("\\{\\{(des|day|date|time|epoch|web):?([^}]*)}}");

    private Catalogue() {
    }

    /** Raw bytes of catalogue/NAME, or null when the catalogue has no such file. */
    public static byte[] bytes(String name) {
        try (InputStream in = Catalogue.class.getClassLoader().getResourceAsStream("catalogue/" + name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Text of catalogue/NAME with its markers filled in, or null. */
    public static String text(String name) {
        byte[] b = bytes(name);
        return b == null ? null : expand(new String(b, StandardCharsets.UTF_8));
    }

    /** The lines of a catalogue table: '|'-separated fields, '#' lines and blank lines skipped. */
    public static List<String[]> table(String name) {
        List<String[]> rows = new ArrayList<>();
        String t = text(name);
        if (t != null) {
            for (String line : t.split("\n")) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\\|", -1));
                }
            }
        }
        return rows;
    }

    /** name=value lines in file order. */
    public static Map<String, String> props(String name) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] row : table(name)) {
            int eq = row[0].indexOf('=');
            if (eq > 0) {
                map.put(row[0].substring(0, eq).trim(), row[0].substring(eq + 1).trim());
            }
        }
        return map;
    }

    /** "http://h:p/a/b.xml?q" or "h:p/a/b.xml" -> "a/b.xml". */
    public static String path(String url) {
        String u = url;
        int q = u.indexOf('?');
        if (q >= 0) {
            u = u.substring(0, q);
        }
        int scheme = u.indexOf("://");
        if (scheme >= 0) {
            u = u.substring(scheme + 3);
        }
        int slash = u.indexOf('/');
        u = slash < 0 ? "" : u.substring(slash + 1);
        while (u.contains("//")) {
            u = u.replace("//", "/");
        }
        return u.startsWith("/") ? u.substring(1) : u;
    }

    /** The query parameters of a URL, decoded. */
    public static Map<String, String> query(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        int q = url.indexOf('?');
        if (q < 0) {
            return map;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception ignored) {
                // kept as sent
            }
            map.put(k, v);
        }
        return map;
    }

    /** The site file for URL (markers filled in for text), or null. A path ending in '/' is never a file. */
    public static byte[] site(String url) {
        String p = path(url);
        if (p.isEmpty() || p.endsWith("/") || p.contains("..")) {
            return null;
        }
        byte[] b = bytes("site/" + p);
        if (b == null && p.startsWith("media/")) {
            b = bytes(p);
        }
        if (b != null && isText(p)) {
            b = expand(new String(b, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        return b;
    }

    static boolean isText(String p) {
        return p.endsWith(".xml") || p.endsWith(".json") || p.endsWith(".m3u8") || p.endsWith(".txt");
    }

    public static String expand(String s) {
        if (!s.contains("{{")) {
            return s;
        }
        Matcher m = MARK.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String kind = m.group(1);
            String arg = m.group(2);
            String value;
            switch (kind) {
                case "des": {
                    int colon = arg.indexOf(':');
                    value = des(arg.substring(0, colon), arg.substring(colon + 1));
                    break;
                }
                case "day":
                    value = format("yyyy-MM-dd", System.currentTimeMillis() + Long.parseLong(arg) * 86400000L);
                    break;
                case "date":
                    value = format("yyyyMMdd", System.currentTimeMillis() + Long.parseLong(arg) * 86400000L);
                    break;
                case "time":
                    value = format("yyyy-MM-dd HH:mm", System.currentTimeMillis() + Long.parseLong(arg) * 60000L);
                    break;
                case "epoch":
                    value = String.valueOf(System.currentTimeMillis() / 1000L + Long.parseLong(arg) * 86400L);
                    break;
                default:
                    value = "127.0.0.1:" + WebServer.PORT;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The provider's clock is UTC+8 (AppConfig.timeZoneOffset = 28800). */
    static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date(millis));
    }

    /** Base64 of DES/ECB/PKCS5 of TEXT with the key the app's parser of that part decrypts with. */
    public static String des(String keyName, String text) {
        byte[] key = "vod1".equals(keyName) ? app.cache.CryptoKeys.KEY : app.data.XmlParser.keyBytes;
        try {
            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** XML text escape. */
    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
