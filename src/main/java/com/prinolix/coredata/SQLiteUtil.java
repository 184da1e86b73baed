/*
 * Keeps the VOD catalog cache, watch history, favorites and playback progress in one local SQLite
 * database, with the img column as the key that links a title across all four tables. The img and
 * url values are stored in encoded form, the Base64 text of AppUtils.encrypt output under DES_KEY.
 * The selectors reverse this encoding and build full addresses under CoreData.VODBASE_URL. Each
 * method opens the database through SQLiteOpenHelper, which creates or upgrades the schema on
 * first open, and runs one statement. Save methods insert plain rows, so a key that is already
 * present must go through the matching update method instead.
 */
package com.prinolix.coredata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import app.util.AppUtils;
import com.common.util.Log;
import app.model2.Brief;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////
//
// 表：movie
//   type          varchar(100)    电影分类
//   category      varchar(100)    电影类别
//   page          varchar(100)    电影所在页码
//   name          varchar(100)    电影名称
//   img           varchar(100)    电影图片url加密
//   url           varchar(100)    电影播放url加密
//
// 表：recent
//   type          varchar(100)    电影分类
//   category      varchar(100)    电影类别
//   name          varchar(100)    电影名称
//   img           varchar(100)    电影图片url加密
//   url           varchar(100)    电影播放url加密
//   lastaccess    datetime        最后访问时间
//
// 表：favorite
//   type          varchar(100)    电影分类
//   category      varchar(100)    电影类别
//   name          varchar(100)    电影名称
//   img           varchar(100)    电影图片url加密
//   url           varchar(100)    电影播放url加密
//   addtime       datetime        添加时间
//
// 表：info
//   img               varchar(100)    电影图片url
//   duration          int(8)          电影时长
//   duration_watched  int(8)          已观看时长
//   duration_remain   int(8)          剩余观看时长
//   episode           int(8)          剧集集数
//   episode_watched   int(8)          已观看集数
//   episode_updated   int(8)          已更新集数, 对比episode_watched判断是否有更新
//
///////////////////////////////////////////////////////////////////
public class SQLiteUtil extends SQLiteOpenHelper {

    private static final String DB_NAME = "perfectvod";
    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int    DB_VERSION = 6;
    /**
     * getBytes() uses the platform default charset; this same byte array keys every encrypt and
     * decrypt call in this class, so rows written with other key bytes would no longer decode.
     */
    private static final byte[] DES_KEY = "FB0D2346".getBytes();

    public SQLiteUtil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("vod db onCreate");

        // Every table uses if not exists, so onUpgrade can call this while some tables survive.
        // img is each table's primary key, so inserting a second row with the same img makes
        // execSQL throw an SQLException.
        db.execSQL("create table if not exists movie(" +
                "type varchar(100), " +
                "category varchar(100), " +
                "page varchar(100), " +
                "name varchar(100), " +
                "img varchar(100) primary key, " +
                "url varchar(100))");

        db.execSQL("create table if not exists recent(" +
                "type varchar(100), " +
                "category varchar(100), " +
                "name varchar(100), " +
                "img varchar(100) primary key, " +
                "url varchar(100), " +
                "lastaccess datetime)");

        db.execSQL("create table if not exists info("+
                "img varchar(100) primary key, " +
                "duration int(8), " +
                "duration_watched int(8), " +
                "duration_remain int(8), " +
                "episode int(8), " +
                "episode_watched int(8), " +
                "episode_updated int(8))");

        db.execSQL("create table if not exists favorite(" +
                "type varchar(100), " +
                "category varchar(100), " +
                "name varchar(100), " +
                "img varchar(100) primary key, " +
                "url varchar(100), " +
                "addtime datetime)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("vod db onUpgrade " + oldVersion + " " +newVersion);
        // Upgrading from below version 5, for example from 4 to 6, drops every table and its data.
        // From 5 to 6 nothing is dropped, and onCreate only adds the tables that are missing.
        if (oldVersion < 5)
        {
            db.execSQL("drop table if exists movie");
            db.execSQL("drop table if exists recent");
            db.execSQL("drop table if exists info");
            db.execSQL("drop table if exists favorite");
        }
        onCreate(db);
    }

    public void saveMovie(String type, String category, int page, String name, String img, String url) {
        SQLiteDatabase db = getWritableDatabase();
        // The bound values follow the column list, where name comes before page, not the parameter
        // order. page is an int, but the varchar column gives it text affinity, so it is stored as
        // text such as 3.
        db.execSQL("insert into movie(type, category, name, page, img, url) values(?,?,?,?,?,?)",
                new Object[]{type, category, name, page, img, url});
    }

    /**
     * Clears the whole catalog cache, so pages can be saved again without primary key clashes.
     */
    public void deleteAllMovie() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from movie");
    }

    public List<Brief> selectMovieByCateAndPage(String category, int page) {
        List<Brief> list = new ArrayList<Brief>(8);
        SQLiteDatabase db = getReadableDatabase();
        // page is bound as text, so it compares equal to the text value stored by saveMovie.
        Cursor cursor = db.rawQuery("select name, img, url, type from movie where category = ? and page = ?",
                new String[]{String.valueOf(category), String.valueOf(page)});
        while (cursor.moveToNext()) {
            Brief brief = new Brief();
            brief.setCate(category);
            brief.setName(cursor.getString(cursor.getColumnIndex("name")));
            String img = cursor.getString(cursor.getColumnIndex("img"));
            // The key keeps the stored, still encoded img so it can be passed back to the ByImg
            // methods unchanged.
            brief.setKey(img);
            // If decoding or decryption throws, img keeps the stored encoded text, and that text
            // is used as the local name and in the URL as is.
            try {
                byte[] enc = Base64.decode(img, Base64.DEFAULT);
                byte[] dec = AppUtils.decrypt(enc, DES_KEY);
                img = new String(dec, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.setLocalImg(img);
            // The local name is the decoded path; the network address puts the server's vod/pic/
            // folder in front of it.
            img = CoreData.VODBASE_URL + "vod/pic/" + img;
            brief.setImg(img);
            String url = cursor.getString(cursor.getColumnIndex("url"));
            try {
                byte[] enc = Base64.decode(url, Base64.DEFAULT);
                byte[] dec = AppUtils.decrypt(enc, DES_KEY);
                url = new String(dec, StandardCharsets.UTF_8);
                // The vod/xml2/ prefix is added inside the try, so on failure url stays the stored
                // encoded text with no prefix.
                url = CoreData.VODBASE_URL + "vod/xml2/" + url;
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.setUrl(url);
            brief.setType(cursor.getString(cursor.getColumnIndex("type")));
            list.add(brief);
        }
        cursor.close();
        return list;
    }

    public Brief selectMovieByImg(String key)
    {
        // Looks up one movie by its stored img. img is the primary key, so the loop runs at most
        // once, and with no match the Brief comes back with no fields set.
        Brief brief = new Brief();
        String img = key;
        SQLiteDatabase db = getReadableDatabase();
        // String.valueOf turns a null key into the text null, which then matches only a row whose
        // img is that text.
        Cursor cursor = db.rawQuery("select category, name, url, type from movie where img = ?", new String[]{String.valueOf(img)});
        while (cursor.moveToNext()) {
            brief.setCate(cursor.getString(cursor.getColumnIndex("category")));
            brief.setName(cursor.getString(cursor.getColumnIndex("name")));
            brief.setKey(key);
            try {
                // The caller's key is decoded, not a column, and the decoding runs inside the
                // loop, so it happens only when a row is found.
                byte[] enc = Base64.decode(img, Base64.DEFAULT);
                byte[] dec = AppUtils.decrypt(enc, DES_KEY);
                img = new String(dec, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.setLocalImg(img);
            img = CoreData.VODBASE_URL + "vod/pic/" + img;
            brief.setImg(img);
            String url = cursor.getString(cursor.getColumnIndex("url"));
            try {
                byte[] enc = Base64.decode(url, Base64.DEFAULT);
                byte[] dec = AppUtils.decrypt(enc, DES_KEY);
                url = new String(dec, StandardCharsets.UTF_8);
                url = CoreData.VODBASE_URL + "vod/xml2/" + url;
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.setUrl(url);
            brief.setType(cursor.getString(cursor.getColumnIndex("type")));
        }
        cursor.close();
        return brief;
    }

    public boolean existRecentByImg(String img) {
        boolean exist = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select img from recent where img = ?", new String[]{String.valueOf(img)});
        // Any count above zero means the key is present in recent.
        if (cursor.getCount() > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Only url is encoded here. img is stored as given, while the readers decode it, so the value
     * passed must already be in the encoded form that selectors return as the Brief key.
     */
    public void saveRecent(String type, String name, String img, String url) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // If encryption throws, the exception is printed and the plain url is inserted in its
            // place.
            byte[] dec = AppUtils.encrypt(url.getBytes(), DES_KEY);
            byte[] enc = Base64.encode(dec, Base64.DEFAULT);
            url = new String(enc, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // datetime('now') records UTC as YYYY-MM-DD HH:MM:SS text, which sorts in time order, so
        // the newest entry leads the lastaccess desc queries. category is not set and stays NULL.
        db.execSQL("insert into recent(type, name, img, url, lastaccess) values(?,?,?,?,datetime('now'))",
                new Object[]{type, name, img, url});
    }

    /**
     * Empties the whole history; getRecentPages then returns 0.
     */
    public void deleteAllRecent() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from recent");
    }

    public void deleteRecentByImg(String img) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from recent where img=?", new Object[]{String.valueOf(img)});
    }

    public List<Brief> selectRecentMovie(int page) {
        List<Brief> list = new ArrayList<Brief>(50);
        SQLiteDatabase db = getReadableDatabase();
        // The offset is page*10 and the count is 10. For example, page 2 reads rows 20 to 29. Rows
        // with an empty lastaccess are dropped after paging, so fewer than 10 may return.
        Cursor cursor = db.rawQuery("select lastaccess, name, img, url, type from recent order by lastaccess desc limit " +
                (page * 10) + ",10", new String[]{});
        while (cursor.moveToNext()) {
            String lastaccess = cursor.getString(cursor.getColumnIndex("lastaccess"));
            if(TextUtils.isEmpty(lastaccess)) continue;
            Brief brief = new Brief();
            // category is not selected, so these Briefs leave cate unset.
            brief.setName(cursor.getString(cursor.getColumnIndex("name")));
            String img = cursor.getString(cursor.getColumnIndex("img"));
            brief.setKey(img);
            try {
                byte[] enc = Base64.decode(img, Base64.DEFAULT);
                byte[] dec = AppUtils.decrypt(enc, DES_KEY);
                img = new String(dec, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.setLocalImg(img);
            img = CoreData.VODBASE_URL + "vod/pic/" + img;
            brief.setImg(img);
            String url = cursor.getString(cursor.getColumnIndex("url"));
            try {
                byte[] enc = Base64.decode(url, Base64.DEFAULT);
                byte[] dec = AppUtils.decrypt(enc, DES_KEY);
                url = new String(dec, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike movie rows, the url gets no vod/xml2/ prefix and is returned exactly as
            // decoded.
            brief.setUrl(url);
            brief.setType(cursor.getString(cursor.getColumnIndex("type")));
            list.add(brief);
        }
        cursor.close();
        return list;
    }

    public int getRecentPages()
    {
        int pages = 0;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select img from recent", new String[]{});
        int total = cursor.getCount();
        // Rounds up to whole pages of 10: 23 rows give (23 + 9) / 10 = 3, 20 rows give 2 and an
        // empty table gives 0. Rows with an empty lastaccess are counted here, although
        // selectRecentMovie skips them.
        pages = (total + 9) / 10;

        cursor.close();

        return pages;
    }

    public JSONArray recentMovie2JSONArray() {
        JSONArray array = new JSONArray();
        SQLiteDatabase db = getReadableDatabase();
        // Takes the 50 newest rows; rows with an empty lastaccess are skipped, so fewer than 50
        // may come back.
        Cursor cursor = db.rawQuery("select lastaccess, name, img, url, type from recent order by lastaccess desc limit 50", new String[]{});
        while (cursor.moveToNext()) {
            String lastaccess = cursor.getString(cursor.getColumnIndex("lastaccess"));
            if(TextUtils.isEmpty(lastaccess)) continue;
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // img and url are passed out as stored, still encoded, whereas the selectors decode
            // them.
            String img = cursor.getString(cursor.getColumnIndex("img"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String type = cursor.getString(cursor.getColumnIndex("type"));

            Map map = new HashMap();
            map.put("name", name);
            map.put("img", img);
            map.put("url", url);
            map.put("type", type);
            array.put(new JSONObject(map));
        }
        cursor.close();
        return array;
    }

    public void updateLastAccessByImg(String img)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Refreshing lastaccess moves this entry to the first page of selectRecentMovie and to the
        // front of recentMovie2JSONArray.
        db.execSQL("update recent set lastaccess=datetime('now') where img=?", new Object[]{String.valueOf(img)});
    }

    public void updateRecentTitleByImg(String img, String title)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Renames only the history entry; a favorite for the same img keeps its name until
        // updateFavoriteTitleByImg changes it.
        db.execSQL("update recent set name=? where img=?", new Object[]{title, String.valueOf(img)});
    }

    public boolean existInfoByImg(String img) {
        boolean exist = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select img from info where img = ?", new String[]{String.valueOf(img)});
        if (cursor.getCount() > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Each save method inserts a new info row and leaves the columns it does not name NULL, so a
     * key that is already present needs the matching update method; existInfoByImg tells which one
     * applies.
     */
    public void saveDuration(String img, int duration, int watched, int remain) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into info(img, duration, duration_watched, duration_remain) values(?,?,?,?)",
                new Object[]{img, duration, watched, remain});
    }

    public void saveEpisodeWatched(String img, int watched) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into info(img, episode_watched) values(?,?)",
                new Object[]{img, watched});
    }

    public void saveEpisodeUpdated(String img, int updated) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into info(img, episode_updated) values(?,?)",
                new Object[]{img, updated});
    }

    public int[] getDurationByImg(String img) {
        // With no info row, all three values stay 0, in the order total, watched and remaining
        // duration.
        int[] duration = new int[3];
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select duration, duration_watched, duration_remain from info where img = ?", new String[]{String.valueOf(img)});
        while (cursor.moveToNext()) {
            duration[0] = cursor.getInt(cursor.getColumnIndex("duration"));
            duration[1] = cursor.getInt(cursor.getColumnIndex("duration_watched"));
            duration[2] = cursor.getInt(cursor.getColumnIndex("duration_remain"));
        }
        cursor.close();
        return duration;
    }

    public int[] getEpisodeByImg(String img) {
        // The defaults are 1 for the episode count, watched episode and updated episode, so a
        // title with no info row reads as episode 1 of 1 with no newer episode than the one
        // watched.
        int[] episode = new int[]{1, 1, 1};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select episode, episode_watched, episode_updated from info where img = ?", new String[]{String.valueOf(img)});
        // A found row overwrites all three defaults with its column values.
        while (cursor.moveToNext()) {
            episode[0] = cursor.getInt(cursor.getColumnIndex("episode"));
            episode[1] = cursor.getInt(cursor.getColumnIndex("episode_watched"));
            episode[2] = cursor.getInt(cursor.getColumnIndex("episode_updated"));
        }
        cursor.close();
        return episode;
    }

    public void updateDurationByImg(String img, int duration, int watched, int remain) {
        SQLiteDatabase db = getWritableDatabase();
        // An update matches no row when the key has no info row, and execSQL reports no error, so
        // saveDuration must create that row first.
        db.execSQL(
                "update info set duration=?, duration_watched=?, duration_remain=? where img=?",
                new Object[]{duration, watched, remain, String.valueOf(img)});
    }

    public void updateEpisodeWatchedByImg(String img, int watched) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("update info set episode_watched=? where img=?", new Object[]{watched, String.valueOf(img)});
    }

    public void updateEpisodeUpdatedByImg(String img, int updated) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("update info set episode_updated=? where img=?", new Object[]{updated, String.valueOf(img)});
    }

    public boolean existFavoriteByImg(String img) {
        boolean exist = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select img from favorite where img = ?", new String[]{String.valueOf(img)});
        if (cursor.getCount() > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Stores a favorite with the current UTC time as addtime.
     */
    public void saveFavorite(String type, String cate, String name, String img, String url) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // As in saveRecent, only url is encoded, and img must arrive in encoded form.
            byte[] dec = AppUtils.encrypt(url.getBytes(), DES_KEY);
            byte[] enc = Base64.encode(dec, Base64.DEFAULT);
            url = new String(enc, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null category is stored as an empty string; the mapCateType lookup in
        // selectFavoriteMovie then uses that empty key.
        if(cate == null)
            cate = "";
        // addtime is UTC datetime text, so ordering by it lists the newest favorite first.
        db.execSQL("insert into favorite(type, category, name, img, url, addtime) values(?,?,?,?,?,datetime('now'))",
                new Object[]{type, cate, name, img, url});
    }

    public void deleteAllFavorite() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from favorite");
    }

    public void deleteFavoriteByImg(String img) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from favorite where img=?", new Object[]{String.valueOf(img)});
    }

    public List<Brief> selectFavoriteMovie() {
        List<Brief> list = new ArrayList<Brief>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select addtime, name, img, url, type, category from favorite order by addtime desc", new String[]{});
        while (cursor.moveToNext()) {
            String addtime = cursor.getString(cursor.getColumnIndex("addtime"));
            // Rows with an empty addtime or an empty img are skipped, so the list may be shorter
            // than the table.
            if(TextUtils.isEmpty(addtime)) continue;
            Brief brief = new Brief();
            brief.setName(cursor.getString(cursor.getColumnIndex("name")));
            String img = cursor.getString(cursor.getColumnIndex("img"));
            if(TextUtils.isEmpty(img)) continue;
            brief.setKey(img);
            try {
                byte[] enc = Base64.decode(img, Base64.DEFAULT);
                byte[] dec = AppUtils.decrypt(enc, DES_KEY);
                img = new String(dec, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.setLocalImg(img);
            img = CoreData.VODBASE_URL + "vod/pic/" + img;
            brief.setImg(img);
            String url = cursor.getString(cursor.getColumnIndex("url"));
            try {
                byte[] enc = Base64.decode(url, Base64.DEFAULT);
                byte[] dec = AppUtils.decrypt(enc, DES_KEY);
                url = new String(dec, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No vod/xml2/ prefix is added here either; url is the decoded text.
            brief.setUrl(url);
            String type = cursor.getString(cursor.getColumnIndex("type"));
            // A missing type falls back to the category's entry in CoreData.mapCateType. A
            // category that is absent from the map, including the empty one stored for a null
            // cate, yields an empty type.
            if(TextUtils.isEmpty(type)) {
                String cate = cursor.getString(cursor.getColumnIndex("category"));
                type = CoreData.mapCateType.get(cate);
                if(type == null) type = "";
            }
            brief.setType(type);
            list.add(brief);
        }
        cursor.close();
        return list;
    }

    public void updateFavoriteTitleByImg(String img, String title)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Renames only the favorite entry; the history row for the same img keeps its own name.
        db.execSQL("update favorite set name=? where img=?", new Object[]{title, String.valueOf(img)});
    }
}
