/*
 * Stores favourite people, favourite films and watch records in a SQLite database named vod at
 * schema version 2. Each row is identified by a main key that TextHelper.concat3 builds from
 * source, "_" and id. The add methods first query for that key and do nothing when a row exists,
 * while updateRecord does nothing when none exists. getRecords returns the newest records for a
 * source as string maps.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.text.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VodDatabase extends SQLiteOpenHelper {
    public VodDatabase(Context context) {
        // Raising this version number runs onUpgrade, which discards all stored rows.
        super(context, "vod", null, 2);
    }
    //after database is created
    @Override
    public void onCreate(SQLiteDatabase db) {
        // main is the primary key in all three tables, so each source and id pair can appear once
        // per table; the add methods check before inserting.
        String sql = "create table fav_people" + "(source varchar(100), product int(8), id varchar(100), name varchar(100), pic varchar(100), url varchar(100), talent varchar(100), addtime timestamp, main varchar(100) primary key)";
        String sql2 = "create table fav_film" + "(source varchar(100), product int(8), id varchar(100), title varchar(100), pic varchar(100), url varchar(100), remark varchar(100), type varchar(100), addtime timestamp, main varchar(100) primary key)";
        String sql3 = "create table record" + "(source varchar(100), product int(8), id varchar(100), title varchar(100), pic varchar(100), url varchar(100), remark varchar(100), type varchar(100), percent int(8), episode_watched int(8), addtime timestamp, main varchar(100) primary key)";
        db.execSQL(sql);
        db.execSQL(sql2);
        db.execSQL(sql3);
    }
    //called when db version update
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops without migrating, so favourites and records are lost on any version change.
        db.execSQL("drop table if exists fav_people");
        db.execSQL("drop table if exists fav_film");
        db.execSQL("drop table if exists record");
        onCreate(db);
    }
    public void addFavoritePerson(String source, int product, String id, String name, String pic, String url, String talent, long addtime) {
        // check if it already exists
        String key = TextHelper.concat3(source, "_", id);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select main from fav_people where main = ?", new String[]{key});
        // A matching row means the person is already a favourite and the insert is skipped.
        boolean sameMain = cursor.getCount() > 0;
        cursor.close();

        if (sameMain) {
            return;
        }

        // add if not exist
        key = TextHelper.concat3(source, "_", id);
        db = this.getWritableDatabase();
        db.execSQL("insert into fav_people(source, product, id, name, pic, url, talent, addtime, main) values(?,?,?,?,?,?,?,?,?)", new Object[]{source, product, id, name, pic, url, talent, addtime, key});
    }
    public void removeFavoritePerson(String source, String id) {
        String key = TextHelper.concat3(source, "_", id);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from fav_people where main = ?", new Object[]{key});
    }

    public boolean isFavoriteFilm(String source, String id) {
        String key = TextHelper.concat3(source, "_", id);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select main from fav_film where main = ?", new String[]{key});
        boolean result = cursor.getCount() > 0;
        cursor.close();

        return result;
    }
    public void addFavoriteFilm(String source, int product, String id, String title, String pic, String url, String remark, String type, long addtime) {
        String key = TextHelper.concat3(source, "_", id);

        // A duplicate favourite is ignored silently.
        if (isFavoriteFilm(source, id)) {
            return;
        }

        this.getWritableDatabase().execSQL("insert into fav_film(source, product, id, title, pic, url, remark, type, addtime, main) values(?,?,?,?,?,?,?,?,?,?)", new Object[]{source, product, id, title, pic, url, remark, type, addtime, key});
    }

    public boolean isRecorded(String source, String id) {
        String key = TextHelper.concat3(source, "_", id);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select main from record where main = ?", new String[]{key});
        boolean result = cursor.getCount() > 0;
        cursor.close();

        return result;
    }
    public void addRecord(String source, int product, String id, String title, String pic, String url, String remark, String type, int percent, int episodeWatched, long addtime) {
        // An existing record is left unchanged; updateRecord changes its progress.
        if (isRecorded(source, id)) {
            return;
        }

        // add if not exist
        String key = TextHelper.concat3(source, "_", id);
        this.getWritableDatabase().execSQL("insert into record(source, product, id, title, pic, url, remark, type, percent, episode_watched, addtime, main) values(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{source, product, id, title, pic, url, remark, type, percent, episodeWatched, addtime, key});
    }
    public List<Map<String, String>> getRecords(String source, int limit) {
        List<Map<String, String>> records = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest first by addtime, at most limit rows; product, percent and episode_watched are
        // not returned.
        Cursor cursor = db.rawQuery("select id, title, pic, url, remark, type from record where source = ? order by addtime desc limit " + limit, new String[]{String.valueOf(source)});

        while (cursor.moveToNext()) {
            Map<String, String> record = new HashMap<>();
            // Map keys differ from column names: id is stored as filmid and url as playid.
            record.put("filmid", cursor.getString(cursor.getColumnIndex("id")));
            // each call stores the value under its key and reads the next column
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String pic = TextHelper.putAndReadColumn(record, "title", title, cursor, "pic");
            String url = TextHelper.putAndReadColumn(record, "pic", pic, cursor, "url");
            String remark = TextHelper.putAndReadColumn(record, "playid", url, cursor, "remark");
            String type = TextHelper.putAndReadColumn(record, "remark", remark, cursor, "type");
            // type is the last column read, so it is stored directly.
            record.put("type", type);
            records.add(record);
        }

        cursor.close();
        return records;
    }
    public void updateRecord(String source, String id, int percent, int episodeWatched, String remark, long addtime) {
        // Only existing records change; a missing one is not created.
        if (!isRecorded(source, id)) {
            return;
        }

        // update
        String key = TextHelper.concat3(source, "_", id);
        // Also rewrites addtime, so the updated record moves to the top of getRecords.
        this.getWritableDatabase().execSQL("update record set percent=?, episode_watched=?, remark=?, addtime=?  where main = ?", new Object[]{percent, episodeWatched, remark, addtime, key});
    }
}
