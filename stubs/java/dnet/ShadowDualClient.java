package dnet;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Catalogue;
import standin.Http;
import standin.Streams;
import standin.WebServer;

/**
 * Stand-in for the native library "dual" (libdual.so) behind dnet.DualClient, and for the provider's servers it
 * talks to. Installed as a Robolectric shadow (src/test/resources/robolectric.properties). It answers every
 * native member the app calls from the catalogue in stubs/resources/catalogue: accounts.txt, channels.txt,
 * addresses.txt, routers.txt, favourites.txt, favdetails.txt, streams.txt, search/*.json and the site/ tree
 * looked up by URL path. State (login, favourites per account, router choice) lives here until reset.
 */
// the shadow sits in the instrumented package dnet but must stay as written
@DoNotInstrument
@Implements(DualClient.class)
public class ShadowDualClient {
    static final int LIVE_START = 2115947647;

    static final Map<String, Object> globals = new HashMap<>();
    static int forceIpV4;
    static String[] account;          // row of accounts.txt after a good icChlist
    static String androidId = "";
    static int router = -1;
    static final Map<String, LinkedHashMap<String, String[]>> favourites = new HashMap<>();
    static final Map<String, String> lastAndroidId = new HashMap<>();
    static Http playback;
    static Http vod;

    /** Replaces System.loadLibrary("dual"); starts the stand-in's web server. */
    @Implementation
    protected static void __staticInitializer__() {
        WebServer.start();
    }

    @Resetter
    public static void reset() {
        globals.clear();
        forceIpV4 = 0;
        account = null;
        androidId = "";
        router = -1;
        favourites.clear();
        lastAndroidId.clear();
        Streams.stop(playback);
        Streams.stop(vod);
        playback = vod = null;
    }

    @Implementation
    protected static void setClassRef(Class<?> cls1, Class<?> op, Class<?> ip, Class<?> dns, Class<?> ip_list, Class<?> ping) {
        globals.put("classes", new Class<?>[]{cls1, op, ip, dns, ip_list, ping});
    }

    @Implementation
    protected static void setGlobalVar(String key, int constant_time_seven, int constant_zero, String semilocal_4, String semilocal_5,
                                       int constant_time_oneminute, int constant_time_onehour, String androidid, String app_private_dir) {
        // LoginActivity: package, SDK, version code, version name, model, processors, memory MB, lang, files dir
        globals.put("package", key);
        globals.put("ver", constant_zero);
        globals.put("lang", androidid);
        globals.put("dir", app_private_dir);
    }

    @Implementation
    protected static void setForceIpV4(int storview) {
        forceIpV4 = storview;
    }

    @Implementation
    protected static void checkAllHostsAccessible() {
        WebServer.start();
    }

    @Implementation
    protected static int getIpVer() {
        return forceIpV4 == 1 ? 4 : Integer.parseInt(Catalogue.props("addresses.txt").get("ipver"));
    }

    // ---- login ----

    /** accounts.txt: name|pass|groups|stop days|description|push|filter|update vercode|auth|state. */
    @Implementation
    protected static String icChlist(String a1, String a2, String a3, Context con) {
        String id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = id == null ? "" : id;
        String[] row = null;
        for (String[] r : Catalogue.table("accounts.txt")) {
            if (r[0].equals(a1)) {
                row = r;
            }
        }
        if (row == null) {
            return "<return><message>" + Catalogue.esc("Account " + a1 + " does not exist") + "</message></return>";
        }
        if (!row[1].equals(a2)) {
            return "<return><message>" + Catalogue.esc("Wrong password for account " + a1) + "</message></return>";
        }
        account = row;
        if (row[2].isEmpty()) {
            // an account without channel groups only gets the provider's notice
            return "<videolist><push>" + Catalogue.esc(row[5]) + "</push></videolist>";
        }
        StringBuilder sb = new StringBuilder("<videolist>");
        sb.append("<timestamp>").append(System.currentTimeMillis() / 1000L).append("</timestamp>");
        sb.append("<stoptime>").append(Catalogue.expand("{{day:" + row[3] + "}}")).append("</stoptime>");
        sb.append("<description>").append(Catalogue.esc(row[4])).append("</description>");
        if (!row[5].isEmpty()) {
            sb.append("<push>").append(Catalogue.esc(row[5])).append("</push>");
        }
        for (Map.Entry<String, String> e : Catalogue.props("addresses.txt").entrySet()) {
            if (!e.getKey().equals("ipver")) {
                sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
            }
        }
        String last = lastAndroidId.put(a1, androidId);
        sb.append("<last_androidid>").append(last == null ? androidId : last).append("</last_androidid>");
        // channels.txt: videoid|videoname|ChannelID|listings|url|link|epg|epgurl|playbackurl|bitrate|sort
        String[] tags = {"videoid", "videoname", "ChannelID", "listings", "url", "link", "epg", "epgurl", "playbackurl", "bitrate", "sort"};
        for (String[] ch : channels(row)) {
            sb.append("<video>");
            for (int i = 0; i < tags.length; i++) {
                String v = i < 4 ? Catalogue.esc(ch[i]) : Catalogue.des("live", ch[i]);
                sb.append('<').append(tags[i]).append('>').append(v).append("</").append(tags[i]).append('>');
            }
            sb.append("</video>");
        }
        return sb.append("</videolist>").toString();
    }

    /** The rows of channels.txt in one of the account's channel groups: the account's channel list. */
    static List<String[]> channels(String[] row) {
        List<String> groups = Arrays.asList(row[2].split(";"));
        List<String[]> list = new ArrayList<>();
        for (String[] ch : Catalogue.table("channels.txt")) {
            for (String g : ch[10].split(";")) {
                if (groups.contains(g)) {
                    list.add(ch);
                    break;
                }
            }
        }
        return list;
    }

    static boolean authorised() {
        return account != null && !account[2].isEmpty() && Integer.parseInt(account[3]) >= 0;
    }

    /** 0 when MASTER is the master the channel list named, else an error code. */
    @Implementation
    protected static int icChart(String a1) {
        return account != null && Catalogue.props("addresses.txt").get("master").equals(a1) ? 0 : -3;
    }

    /** The account's auth result (0 ok, -2 ip error, 3 timeout, other codes); -1 before a login. */
    @Implementation
    protected static int icAuth() {
        return account == null ? -1 : Integer.parseInt(account[8]);
    }

    @Implementation
    protected static int icFakeOption() {
        return account == null ? -1 : 0;
    }

    /** The account's client state bits (0x801F = every playback allowed). */
    @Implementation
    protected static int getStateCode() {
        return account == null ? 0 : Integer.parseInt(account[9], 16);
    }

    @Implementation
    protected static String icFilterChannel() {
        return account == null ? "" : account[6].replace(';', ',');
    }

    @Implementation
    protected static String icEmergency() {
        String t = Catalogue.text("emergency.xml");
        return t == null ? "-404" : t.trim();
    }

    // ---- routers ----

    /** routers.txt: roomid|completeness|transmission|score|addr; "selected" marks the one setRouter chose. */
    @Implementation
    protected static String getRouterList() {
        JSONArray list = new JSONArray();
        try {
            for (String[] r : Catalogue.table("routers.txt")) {
                list.put(new JSONObject().put("roomid", Integer.parseInt(r[0])).put("completeness", Integer.parseInt(r[1]))
                        .put("transmission", Integer.parseInt(r[2])).put("score", Integer.parseInt(r[3])).put("addr", r[4])
                        .put("selected", Integer.parseInt(r[0]) == router ? 1 : 0));
            }
            return new JSONObject().put("router_list", list).toString();
        } catch (JSONException e) {
            return "-1";
        }
    }

    /** 1 when (roomid, addr) is a router of the list, which becomes the selected one; else 0. */
    @Implementation
    protected static int setRouter(int storview, String jjacc) {
        for (String[] r : Catalogue.table("routers.txt")) {
            if (Integer.parseInt(r[0]) == storview && r[4].equals(jjacc)) {
                router = storview;
                return 1;
            }
        }
        return 0;
    }

    // ---- data ----

    /** The catalogue file at URL's path (host ignored), or "-404". */
    @Implementation
    protected static String icStatic(String a1) {
        byte[] b = Catalogue.site(a1);
        if (b == null) {
            return "-404";
        }
        String t = new String(b, StandardCharsets.UTF_8);
        if (account != null && Catalogue.path(a1).endsWith("/sortlist.xml")) {
            // the sort list is asked per account (after its channel list): only the groups its channels use
            Set<String> used = new HashSet<>();
            for (String[] ch : channels(account)) {
                used.addAll(Arrays.asList(ch[10].split(";")));
            }
            Matcher m = Pattern.compile("<sort><id>([^<]*)</id>.*?</sort>").matcher(t);
            StringBuffer kept = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(kept, used.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
            }
            t = m.appendTail(kept).toString();
        }
        // the update list answers the logged-in account's offered version
        return t.replace("{{vercode}}", account == null ? "506" : account[7]);
    }

    /** Writes the catalogue file at URL's path to FILE: 0, or -404 when there is none, -5 when it cannot be written. */
    @Implementation
    protected static int icBigFile(String a1, String a2, ITellPercent listener, int a3) {
        byte[] b = Catalogue.site(a1);
        if (b == null) {
            return -404;
        }
        File f = new File(a2);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        } catch (IOException e) {
            return -5;
        }
        if (listener != null) {
            // the library reports progress by calling the listener's tellPercent(int), when it has one
            try {
                listener.getClass().getMethod("tellPercent", int.class).invoke(listener, 100);
            } catch (ReflectiveOperationException ignored) {
                // no progress method
            }
        }
        return 0;
    }

    /**
     * Search over catalogue/search/DB.json (DB = the db parameter, else the URL's file name): each array of that
     * file keeps the entries whose "match" text contains the keywords (letters typed, pinyin initials or English);
     * "type" (other than "all") keeps entries of that type; scope 1 keeps only talents, scope 2 only films.
     */
    @Implementation
    protected static String icSearch(String a1) {
        Map<String, String> q = Catalogue.query(a1);
        String db = q.get("db");
        if (db == null || db.isEmpty()) {
            String p = Catalogue.path(a1);
            p = p.substring(p.lastIndexOf('/') + 1);
            db = p.contains(".") ? p.substring(0, p.indexOf('.')) : p;
        }
        String index = Catalogue.text("search/" + db + ".json");
        if (index == null) {
            return "-404";
        }
        String kw = q.containsKey("keywords") ? q.get("keywords") : "";
        String type = q.get("type");
        String scope = q.get("scope");
        try {
            JSONObject in = new JSONObject(index);
            JSONObject out = new JSONObject().put("keywords", kw);
            for (java.util.Iterator<String> it = in.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray all = in.getJSONArray(name);
                JSONArray hits = new JSONArray();
                boolean dropped = ("1".equals(scope) && name.equals("filmlist")) || ("2".equals(scope) && name.equals("talentlist"));
                for (int i = 0; i < all.length() && !dropped; i++) {
                    JSONObject e = all.getJSONObject(i);
                    boolean typeOk = type == null || type.isEmpty() || "all".equals(type) || !e.has("type") || type.equals(e.getString("type"));
                    if (typeOk && !kw.isEmpty() && e.getString("match").toUpperCase(Locale.ROOT).contains(kw.toUpperCase(Locale.ROOT))) {
                        JSONObject hit = new JSONObject(e.toString());
                        hit.remove("match");
                        hits.put(hit);
                    }
                }
                out.put(name, hits);
            }
            return out.toString();
        } catch (JSONException e) {
            return "-500";
        }
    }

    /**
     * Favourites kept per account: side=upload (type, db, source, op=add|remove, id) changes them and answers "0";
     * side=download answers {"fav":[{type,id,db,source,details}]} with details from favdetails.txt.
     */
    @Implementation
    protected static synchronized String icPData(String a1, int a2) {
        if (account == null) {
            return "-401";
        }
        LinkedHashMap<String, String[]> favs = favourites(account[0]);
        Map<String, String> q = Catalogue.query(a1);
        if ("upload".equals(q.get("side"))) {
            String[] fav = {q.get("type"), q.containsKey("db") ? q.get("db") : "", q.containsKey("source") ? q.get("source") : "", q.get("id")};
            String key = fav[0] + "|" + fav[2] + "|" + fav[3];
            if ("add".equals(q.get("op"))) {
                favs.put(key, fav);
            } else if ("remove".equals(q.get("op"))) {
                favs.remove(key);
            } else {
                return "-400";
            }
            return "0";
        }
        try {
            JSONArray list = new JSONArray();
            for (String[] f : favs.values()) {
                JSONObject o = new JSONObject().put("type", f[0]).put("id", f[3]);
                if (!f[0].equals("live")) {
                    o.put("db", f[1]).put("source", f[2]);
                    String details = null;
                    for (String[] d : Catalogue.table("favdetails.txt")) {
                        if (d[0].equals(f[0]) && d[1].equals(f[2]) && d[2].equals(f[3])) {
                            details = d[3];
                        }
                    }
                    o.put("details", details == null ? JSONObject.NULL : new JSONObject(details));
                }
                list.put(o);
            }
            return new JSONObject().put("fav", list).toString();
        } catch (JSONException e) {
            return "-500";
        }
    }

    /** favourites.txt: account|type|db|source|id, the favourites each account starts with. */
    static LinkedHashMap<String, String[]> favourites(String name) {
        LinkedHashMap<String, String[]> favs = favourites.get(name);
        if (favs == null) {
            favs = new LinkedHashMap<>();
            for (String[] r : Catalogue.table("favourites.txt")) {
                if (r[0].equals(name)) {
                    favs.put(r[1] + "|" + r[3] + "|" + r[4], new String[]{r[1], r[2], r[3], r[4]});
                }
            }
            favourites.put(name, favs);
        }
        return favs;
    }

    // ---- streams ----

    /** Serves channel KEY (mode 0: ChannelID, mode 2: 4K Url) from START (2115947647 = live, else epoch seconds). */
    @Implementation
    protected static int playbackStart(String a1, int a2, ITellMessage listener, int a3) {
        Streams.stop(playback);
        playback = null;
        if (!authorised()) {
            return Streams.NOT_AUTHORISED;
        }
        try {
            playback = Streams.start(a1, a2 == LIVE_START || a2 == Integer.MAX_VALUE ? 0 : Streams.fractionAt(a1, a2));
        } catch (IOException e) {
            return -5;
        }
        return Streams.started(playback, listener);
    }

    @Implementation
    protected static void playbackPause() {
        if (playback != null) playback.pause(true);
    }

    @Implementation
    protected static void playbackResume() {
        if (playback != null) playback.pause(false);
    }

    @Implementation
    protected static void playbackStop() {
        Streams.stop(playback);
        playback = null;
    }

    /** Serves film/song PATH (VOD 1: film id, VOD 2: stream address, karaoke: song path) from PERCENT %. */
    @Implementation
    protected static int vodStart(String a1, String a2, int a3, ITellMessage listener, int a4) {
        Streams.stop(vod);
        vod = null;
        if (!authorised()) {
            return Streams.NOT_AUTHORISED;
        }
        try {
            vod = Streams.start(a1, a3 / 100.0);
        } catch (IOException e) {
            return -5;
        }
        return Streams.started(vod, listener);
    }

    @Implementation
    protected static int vodPause() {
        if (vod == null) return -1;
        vod.pause(true);
        return 0;
    }

    @Implementation
    protected static int vodResume() {
        if (vod == null) return -1;
        vod.pause(false);
        return 0;
    }

    @Implementation
    protected static int vodStop() {
        if (vod == null) return -1;
        Streams.stop(vod);
        vod = null;
        return 0;
    }
}
