/*
 * Static helpers with no state of their own apart from SONG_COLUMNS. The toast and dialog helpers
 * must be called on the main thread. The preference helpers all use the private "config" file and
 * save with apply. The file helpers share copy and create parent directories before writing. The
 * song-cache methods write to SongState.dbHelper's tables: parseSearchResult and parseSingerSongs
 * replace one keyword's or one singer's rows inside a transaction, and checkAddResult stores one
 * song and can also add it to the playlist. In those tables, addtime values record row order.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.songdata.SongState;
import app.songdata.XmlPageParser;
import app.vod.nav.PageResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by every screen: hints and dialogs, the "config" preferences, DES, files,
 * screen metrics and the karaoke song cache.
 */
public class AppUtils {

    // 提示
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * OK calls the listener, Cancel only dismisses.
     */
    public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public static void showChoiceDialog(Activity activity, String title, String message, String positive, String negative,
                                        DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).show();
    }

    /**
     * Seconds as HH:mm:ss.
     */
    public static String formatTime(int seconds) {
        // Example: 3725 gives 1 hour (3725/3600), 2 minutes (125/60) and 5 seconds, so "01:02:05".
        // Hours do not wrap, so 90000 gives "25:00:00".
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    // DES (ECB, PKCS5), the key is the first 8 bytes of key
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return des(Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return des(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * DESKeySpec throws InvalidKeyException when key is shorter than 8 bytes. PKCS5 pads the
     * ciphertext to a multiple of 8, so 13 bytes encrypt to 16. Decrypting with a wrong key or
     * corrupt data usually throws BadPaddingException.
     */
    private static byte[] des(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return cipher.doFinal(data);
    }

    // "config" 配置
    public static void putInt(Context context, String key, int value) {
        // Mode 0 is Context.MODE_PRIVATE. apply updates the in-memory values at once and writes to
        // disk in the background, so a read right after sees the new value.
        context.getSharedPreferences("config", 0).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("config", 0).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("config", 0).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        // Returns def when the key is absent, and throws ClassCastException when the key holds a
        // value of another type.
        return context.getSharedPreferences("config", 0).getInt(key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return context.getSharedPreferences("config", 0).getBoolean(key, def);
    }

    // 文件
    /**
     * The whole file as UTF-8 text, null when it cannot be read.
     */
    public static String readText(File file) {
        // The whole file is buffered in memory. A missing file raises FileNotFoundException, which
        // is an IOException, so it also yields null.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeText(String text, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file. Write errors are only logged, and a null
        // text throws NullPointerException instead.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyAsset(Context context, String assetName, File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // When the asset is missing, open fails before the output stream is created, so dest is
        // neither created nor truncated. A failure in the middle of copy leaves a partial file.
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry under destDir; true when at least one entry was read. The password is not used: entries are
     * read with java.util.zip.
     */
    public static boolean unzip(File zipFile, String destDir, String password) {
        File root = new File(destDir);
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            // The trailing separator stops a sibling such as "/data/out2" from passing the prefix
            // test for "/data/out".
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipEntry entry;
            boolean any = false;
            while ((entry = zin.getNextEntry()) != null) {
                // Set before the path check, so an archive whose entries are all skipped still
                // returns true.
                any = true;
                File out = new File(root, entry.getName());
                // entries that would land outside destDir are skipped
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created here because a file entry can come before, or without, the
                // entry for its directory.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // copy stops at the end of the current entry, because ZipInputStream returns
                    // -1 at each entry boundary. The inner try closes only os, leaving zin open
                    // for the next entry.
                    copy(zin, os);
                }
            }
            // a file that is not a zip reads as no entries
            return any;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Neither stream is closed here; the callers own both streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    // 网络与屏幕
    /**
     * The IPv4 address of the named interface, null if it has none.
     */
    public static String getIpAddress(String interfaceName) {
        try {
            // getByName returns null for an interface that does not exist.
            NetworkInterface ni = NetworkInterface.getByName(interfaceName);
            if (ni == null) {
                return null;
            }
            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                // Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses
                // are passed over.
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. At density 1.5,
        // 3dp gives 4.5 + 0.5 = 5.0, so 5, and 10dp gives 15.5, so 15.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void launchApp(Activity activity, String packageName) {
        // Null when the package has no launch intent, for example when it is not installed; in
        // that case nothing starts.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    // 点歌缓存 (SongState.dbHelper)
    private static final String[] SONG_COLUMNS = {"songnumber", "filmid", "songname", "singername", "languagename", "description",
            "udp", "relay", "playurl", "playtag", "width", "height", "duration", "voicechannel"};

    /**
     * Adds the song to the playlist table with the given add time; topindex 0.
     */
    public static void addToPlaylist(Map<String, String> song, boolean top, long addTime) {
        // The args follow SONG_COLUMNS order, which must match the column list of the insert
        // below, and the extra last slot takes addTime. Keys missing from song become SQL nulls.
        Object[] args = new Object[SONG_COLUMNS.length + 1];
        for (int i = 0; i < SONG_COLUMNS.length; i++) {
            args[i] = song.get(SONG_COLUMNS[i]);
        }
        args[SONG_COLUMNS.length] = addTime;
        // Fourteen song columns plus addtime fill the fifteen placeholders; topindex is the
        // literal 0 written in the statement.
        SongState.dbHelper.getWritableDatabase().execSQL("insert into playlist(songnumber, filmid, songname, singername, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel, topindex, addtime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,?)", args);
    }

    /**
     * Parses an icSearch reply {keywords, talentlist, filmlist}, caches it in the search_* tables
     * and fills the lists when given (keys as SongDbHelper.searchPeople / searchSongs). Returns the
     * keyword the reply answers, "" when it cannot be parsed.
     */
    public static String parseSearchResult(String json, List<Map<String, String>> singers, List<Map<String, String>> songs) {
        try {
            JSONObject root = new JSONObject(json);
            // A missing "keywords" throws here, and the catch below turns that into "". Missing
            // talentlist or filmlist give null, which is counted as zero rows.
            String keyword = root.getString("keywords");
            JSONArray talents = root.optJSONArray("talentlist");
            JSONArray films = root.optJSONArray("filmlist");
            SQLiteDatabase db = SongState.dbHelper.getWritableDatabase();
            long now = System.currentTimeMillis();
            // The deletes and inserts form one transaction. If any statement throws,
            // endTransaction runs without setTransactionSuccessful and rolls everything back, so
            // that keyword's previous cached rows stay.
            db.beginTransaction();
            try {
                db.execSQL("delete from search_people where keyword = ?", new Object[]{keyword});
                db.execSQL("delete from search_song where keyword = ?", new Object[]{keyword});
                int talentCount = talents == null ? 0 : talents.length();
                for (int i = 0; i < talentCount; i++) {
                    JSONObject item = talents.getJSONObject(i);
                    String tag = item.optString("tag");
                    // addtime is now + i so rows keep reply order. With now = 1000, three talents
                    // get 1000, 1001 and 1002.
                    db.execSQL("insert into search_people(keyword, id, name, pic, url, type, area, genre, addtime) values(?,?,?,?,?,?,?,?,?)",
                            new Object[]{keyword, item.optString("talentid"), item.optString("talent"), item.optString("pic"), item.optString("playxml"),
                                    tag, SongState.areaByType.get(tag), SongState.genreByType.get(tag), now + i});
                    if (singers != null) {
                        HashMap<String, String> row = new HashMap<>();
                        row.put("id", item.optString("talentid"));
                        row.put("name", item.optString("talent"));
                        row.put("pic", item.optString("pic"));
                        row.put("playurl", item.optString("playxml"));
                        row.put("tag", tag);
                        singers.add(row);
                    }
                }
                // The count is written even when it is zero, so a search that found no singers is
                // cached too.
                db.execSQL("insert or replace into search_people_num(keyword, num) values(?,?)", new Object[]{keyword, talentCount});
                int filmCount = films == null ? 0 : films.length();
                for (int i = 0; i < filmCount; i++) {
                    JSONObject item = films.getJSONObject(i);
                    db.execSQL("insert into search_song(keyword, id, title, pic, url, remark, singer, addtime) values(?,?,?,?,?,?,?,?)",
                            new Object[]{keyword, item.optString("filmid"), item.optString("title"), item.optString("pic"), item.optString("playxml"),
                                    item.optString("remark"), item.optString("singer"), now + i});
                    if (songs != null) {
                        HashMap<String, String> row = new HashMap<>();
                        row.put("songnumber", item.optString("filmid"));
                        row.put("title", item.optString("title"));
                        row.put("pic", item.optString("pic"));
                        // For songs, playxml is stored under "playid", but for singers under
                        // "playurl", so readers of the two lists must use different keys.
                        row.put("playid", item.optString("playxml"));
                        row.put("remark", item.optString("remark"));
                        row.put("singer", item.optString("singer"));
                        songs.add(row);
                    }
                }
                db.execSQL("insert or replace into search_song_num(keyword, num) values(?,?)", new Object[]{keyword, filmCount});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return keyword;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses a singer's song list {@code <Playlist><song>(singer_song columns)</song>...</Playlist>},
     * stores it in singer_song under singerId and returns the rows, null on a parse error.
     */
    public static List<Map<String, String>> parseSingerSongs(String xml, String singerId) {
        PageResult<List<Map<String, String>>, Integer, Integer> result = XmlPageParser.parseResultPage(xml, "Playlist", "song");
        // Only a null result is treated as a parse error; an empty item list still clears and
        // stores an empty set for this singer.
        if (result == null) {
            return null;
        }
        SQLiteDatabase db = SongState.dbHelper.getWritableDatabase();
        long now = System.currentTimeMillis();
        int index = 0;
        db.beginTransaction();
        try {
            // Deleting first means reloading a singer replaces that singer's rows instead of
            // adding duplicates.
            db.execSQL("delete from singer_song where singerid = ?", new Object[]{singerId});
            for (Map<String, String> song : result.items) {
                // Each returned row is changed in place to also carry singerid.
                song.put("singerid", singerId);
                db.execSQL("insert into singer_song(singerid, singername, songnumber, filmid, songname, pinyin, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel, addtime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{singerId, song.get("singername"), song.get("songnumber"), song.get("filmid"), song.get("songname"), song.get("pinyin"),
                                song.get("languagename"), song.get("description"), song.get("udp"), song.get("relay"), song.get("playurl"), song.get("playtag"),
                                song.get("width"), song.get("height"), song.get("duration"), song.get("voicechannel"), now + index++});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result.items;
    }

    /**
     * Parses one song {@code <Playlist><song>(single_song columns)</song></Playlist>} into
     * single_song, and into the playlist as well when addToPlaylist is true. True on success.
     */
    public static boolean checkAddResult(String xml, boolean addToPlaylist) {
        PageResult<List<Map<String, String>>, Integer, Integer> result = XmlPageParser.parseResultPage(xml, "Playlist", "song");
        // Only the first parsed row is used. A row without songnumber counts as a failed add, and
        // nothing is written.
        if (result == null || result.items.isEmpty() || result.items.get(0).get("songnumber") == null) {
            return false;
        }
        Map<String, String> song = result.items.get(0);
        long now = System.currentTimeMillis();
        Object[] args = new Object[SONG_COLUMNS.length + 1];
        for (int i = 0; i < SONG_COLUMNS.length; i++) {
            args[i] = song.get(SONG_COLUMNS[i]);
        }
        args[SONG_COLUMNS.length] = now;
        // Passing the same now to addToPlaylist gives the single_song row and the playlist row the
        // same addtime.
        SongState.dbHelper.getWritableDatabase().execSQL("insert or replace into single_song(songnumber, filmid, songname, singername, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel, addtime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
        if (addToPlaylist) {
            addToPlaylist(song, false, now);
        }
        return true;
    }
}
