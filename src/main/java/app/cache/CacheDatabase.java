/*
 * Local SQLite store with four tables, movie, recent, info and favorite, each keyed by an img
 * string as primary key, so any lookup by img matches at most one row. The existence checks and
 * info lookups each open a readable database, run one parameterized query on img, and close the
 * cursor before returning. addFavorite opens a writable database and inserts a row whose url has
 * first gone through AppUtils.encrypt with KEY and then Base64.
 */
package app.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import app.util.AppUtils;

import java.nio.charset.StandardCharsets;

public class CacheDatabase extends SQLiteOpenHelper {
    public static final byte[] KEY = "YOUR_KEY".getBytes();
    
    public CacheDatabase(Context context) {
        // Schema version 6; raising it makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context, "perfectvod", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every create uses "if not exists" so onUpgrade can call this again without failing on
        // tables that survived.
        database.execSQL("create table if not exists movie" + "(type varchar(100), category varchar(100), page varchar(100), name varchar(100), img varchar(100) primary key, url varchar(100))");
        database.execSQL("create table if not exists recent" + "(type varchar(100), category varchar(100), name varchar(100), img varchar(100) primary key, url varchar(100), lastaccess datetime)");
        database.execSQL("create table if not exists info" + "(img varchar(100) primary key, duration int(8), duration_watched int(8), duration_remain int(8), episode int(8), episode_watched int(8), episode_updated int(8))");
        database.execSQL("create table if not exists favorite" + "(type varchar(100), category varchar(100), name varchar(100), img varchar(100) primary key, url varchar(100), addtime datetime)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only databases older than version 5 lose their tables. Example: upgrading 4 to 6 empties
        // all four tables, while 5 to 6 drops nothing and onCreate adds only absent tables, so
        // every row is kept.
        if (oldVersion < 5) {
            database.execSQL("drop table if exists movie");
            database.execSQL("drop table if exists recent");
            database.execSQL("drop table if exists info");
            database.execSQL("drop table if exists favorite");
        }
        onCreate(database);
    }

    public boolean hasFavorite(String img) {
        // True when a favorite row has this img; a null img is bound as the text "null" through
        // String.valueOf.
        Cursor cursor = getReadableDatabase().rawQuery("select img from favorite where img = ?", new String[]{String.valueOf(img)}); boolean flag = true;
        if (cursor.getCount() <= 0) flag = false;
        cursor.close();
        return flag;
    }

    public boolean hasInfo(String img) {
        Cursor cursor = getReadableDatabase().rawQuery("select img from info where img = ?", new String[]{String.valueOf(img)}); boolean flag = true;
        if (cursor.getCount() <= 0) flag = false;
        cursor.close();
        return flag;
    }

    public boolean hasRecent(String img) {
        Cursor cursor = getReadableDatabase().rawQuery("select img from recent where img = ?", new String[]{String.valueOf(img)}); boolean flag = true;
        if (cursor.getCount() <= 0) flag = false;
        cursor.close();
        return flag;
    }

    /**
     * Returns {duration, duration_watched, duration_remain}; with no info row for img all three
     * stay 0.
     */
    public int[] getDurations(String img) {
        int[] result = new int[3];
        Cursor cursor = getReadableDatabase().rawQuery("select duration, duration_watched, duration_remain from info where img = ?", new String[]{String.valueOf(img)});
        while (cursor.moveToNext()) {
            result[0] = cursor.getInt(cursor.getColumnIndex("duration"));
            result[1] = cursor.getInt(cursor.getColumnIndex("duration_watched"));
            result[2] = cursor.getInt(cursor.getColumnIndex("duration_remain"));
        }
        cursor.close();
        return result;
    }

    public int[] getEpisodes(String img) {
        // Defaults are 1, not 0, so a missing info row reads as {episode 1, watched 1, updated 1}.
        int[] result = new int[]{1, 1, 1};
        Cursor cursor = getReadableDatabase().rawQuery("select episode, episode_watched, episode_updated from info where img = ?", new String[]{String.valueOf(img)});
        while (cursor.moveToNext()) {
            result[0] = cursor.getInt(cursor.getColumnIndex("episode"));
            result[1] = cursor.getInt(cursor.getColumnIndex("episode_watched"));
            result[2] = cursor.getInt(cursor.getColumnIndex("episode_updated"));
        }
        cursor.close();
        return result;
    }

    public void addFavorite(String type, String category, String name, String img, String url) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            // Replaces url with the Base64 (default flags) of its encrypted bytes under KEY; if
            // anything here throws, the trace is printed and url is inserted as it was.
            url = new String(Base64.encode(AppUtils.encrypt(url.getBytes(), KEY), 0), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // addtime is SQLite's current UTC time and a null category is stored as an empty string.
        // Since img is the primary key, inserting an img already present makes execSQL throw
        // instead of replacing the row.
        database.execSQL("insert into favorite(type, category, name, img, url, addtime) values(?,?,?,?,?,datetime('now'))",
                new Object[]{type, category == null ? "" : category, name, img, url});
    }
}
