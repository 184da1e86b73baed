/*
 * Keeps song, singer, search-result, playlist and play-record rows in a local SQLite database and
 * hands them back as lists of string maps keyed by column name. Each query method gets the
 * database from SQLiteOpenHelper, runs one SQL statement, copies the cursor rows into HashMaps and
 * closes the cursor before returning. The schema comes from onCreate, and a raised schema version
 * in the constructor makes the next open run onUpgrade, which drops and recreates every table.
 * None of these methods inserts rows; they only read, count, delete or reorder.
 */
package app.songdata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.text.TextHelper;

public class SongDbHelper extends SQLiteOpenHelper {

    public SongDbHelper(Context context) {
        // The database file is named "mtv" at schema version 7; raising this number makes the next
        // open run onUpgrade, which wipes all tables.
        super(context, "mtv", null, 7);
    }

    public void deleteFromPlaylist(String songNumber) {
        // Removes every playlist row with this song number, so a song queued twice is removed
        // entirely. A null argument passes through String.valueOf and is matched as the text
        // "null".
        getWritableDatabase().execSQL("delete from playlist where songnumber = ?", new Object[]{String.valueOf(songNumber)});
    }

    public boolean isInPlaylist(String songNumber) {
        Cursor cursor = getReadableDatabase().rawQuery("select id from playlist where songnumber = ?", new String[]{String.valueOf(songNumber)});
        // Only whether the count is above zero matters. The cursor is closed before returning so
        // it does not stay open.
        boolean hasRow = cursor.getCount() > 0;
        cursor.close();
        return hasRow;
    }

    /**
     * Same count test as isInPlaylist; keyword is the primary key of search_people_num, so at most
     * one row can match.
     */
    public boolean hasSearchPeopleKeyword(String keyword) {
        Cursor cursor = getReadableDatabase().rawQuery("select keyword from search_people_num where keyword = ?", new String[]{String.valueOf(keyword)});
        boolean has = cursor.getCount() > 0;
        cursor.close();
        return has;
    }

    /**
     * singer_song has no key, so a singer with many stored songs gives the same true as a singer
     * with one.
     */
    public boolean hasSinger(String singerId) {
        Cursor cursor = getReadableDatabase().rawQuery("select singerid from singer_song where singerid = ?", new String[]{String.valueOf(singerId)});
        boolean has = cursor.getCount() > 0;
        cursor.close();
        return has;
    }

    /**
     * songnumber is the primary key of single_song, so this is an exact one-row lookup.
     */
    public boolean hasSingleSong(String songNumber) {
        Cursor cursor = getReadableDatabase().rawQuery("select songnumber from single_song where songnumber = ?", new String[]{String.valueOf(songNumber)});
        boolean has = cursor.getCount() > 0;
        cursor.close();
        return has;
    }

    public int getPlaylistCount() {
        // Counts by loading every id into a cursor rather than using count(*); an empty playlist
        // returns 0.
        Cursor cursor = getReadableDatabase().rawQuery("select id from playlist", new String[0]);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int getSearchPeopleNum(String keyword) {
        int count;
        Cursor cursor = getReadableDatabase().rawQuery("select num from search_people_num where keyword = ?", new String[]{String.valueOf(keyword)});
        // A keyword with no row yields 0, so a missing keyword looks the same as a stored count of
        // zero; hasSearchPeopleKeyword tells the two apart.
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        } else {
            count = 0;
        }
        cursor.close();
        return count;
    }

    public int getSearchSongNum(String keyword) {
        int count;
        // Same lookup as getSearchPeopleNum, against search_song_num; a keyword with no row
        // returns 0.
        Cursor cursor = getReadableDatabase().rawQuery("select num from search_song_num where keyword = ?", new String[]{String.valueOf(keyword)});
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        } else {
            count = 0;
        }
        cursor.close();
        return count;
    }

    public Map<String, String> getSingleSong(String songNumber) {
        HashMap<String, String> row = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("select songnumber, filmid, songname, singername, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel from single_song where songnumber = ?", new String[]{String.valueOf(songNumber)});
        // A missing song leaves the map empty rather than null, unlike getSingerSong. Each of the
        // 14 selected columns becomes one key, and SQL NULL is stored as a null value.
        if (cursor.moveToNext()) {
            int count = cursor.getColumnCount();
            for (int i = 0; i < count; i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return row;
    }

    public List<Map<String, String>> getPlaylist() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // Higher topindex comes first, and rows with equal topindex run oldest addtime first. For
        // example, a row with topindex 1 added later is returned ahead of a row with topindex 0
        // added earlier.
        Cursor cursor = getReadableDatabase().rawQuery("select id, songnumber, filmid, songname, singername, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel from playlist order by topindex desc, addtime asc", new String[0]);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            int count = cursor.getColumnCount();
            // Column 0 is the integer id, read with getInt and turned into text. The loop below
            // therefore starts at 1 so the id is not read again as a string.
            row.put("id", String.valueOf(cursor.getInt(0)));
            for (int i = 1; i < count; i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public List<Map<String, String>> getPlaylistBrief() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // Same ordering as getPlaylist, but only six columns are selected, leaving out playback
        // fields such as udp, playurl and duration.
        Cursor cursor = getReadableDatabase().rawQuery("select id, songnumber, songname, singername, languagename, description from playlist order by topindex desc, addtime asc", new String[0]);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            int count = cursor.getColumnCount();
            row.put("id", String.valueOf(cursor.getInt(0)));
            for (int i = 1; i < count; i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public List<Map<String, String>> getRecords() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // Returns at most 50 records, newest first; older rows stay in the table but are never
        // returned here.
        Cursor cursor = getReadableDatabase().rawQuery("select id, songnumber, filmid, songname, singername, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel from record order by addtime desc limit 50", new String[0]);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            int count = cursor.getColumnCount();
            row.put("id", String.valueOf(cursor.getInt(0)));
            for (int i = 1; i < count; i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public List<Map<String, String>> searchPeople(String keyword, String area, String genre) {
        String sql;
        String[] args;
        ArrayList<Map<String, String>> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Picks one of four queries by which filters are null. A null area or genre means no
        // filter on that column, while a non-null empty string is still applied and matches only
        // empty values.
        if (area == null && genre == null) {
            sql = "select id, name, pic, url, type from search_people where keyword = ? order by addtime";
            args = new String[]{String.valueOf(keyword)};
        } else if (area != null && genre != null) {
            sql = "select id, name, pic, url, type from search_people where keyword = ? and area = ? and genre = ? order by addtime";
            args = new String[]{String.valueOf(keyword), area, genre};
        } else if (area != null) {
            sql = "select id, name, pic, url, type from search_people where keyword = ? and area = ? order by addtime";
            args = new String[]{String.valueOf(keyword), area};
        } else {
            sql = "select id, name, pic, url, type from search_people where keyword = ? and genre = ? order by addtime";
            args = new String[]{String.valueOf(keyword), genre};
        }
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            // Reading the nested calls from the inside out: the name column goes under "name", pic
            // under "pic", the url column under "playurl", and the type column ends up under "tag"
            // through the outer put.
            row.put("id", cursor.getString(cursor.getColumnIndex("id")));
            // each call stores a value in the row and returns the next column's value
            row.put("tag", TextHelper.putAndReadColumn(row, "playurl", TextHelper.putAndReadColumn(row, "pic", TextHelper.putAndReadColumn(row, "name", cursor.getString(cursor.getColumnIndex("name")), cursor, "pic"), cursor, "url"), cursor, "type"));
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public List<Map<String, String>> searchPeopleByKeyword(String keyword) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select id, name, pic, url, type from search_people where keyword = ? order by addtime", new String[]{String.valueOf(keyword)});
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("talentid", cursor.getString(cursor.getColumnIndex("id")));
            // Same nesting as searchPeople with different keys: id goes to "talentid", name to
            // "talent", pic to "pic", url to "playxml" and type to "tag".
            row.put("tag", TextHelper.putAndReadColumn(row, "playxml", TextHelper.putAndReadColumn(row, "pic", TextHelper.putAndReadColumn(row, "talent", cursor.getString(cursor.getColumnIndex("name")), cursor, "pic"), cursor, "url"), cursor, "type"));
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public List<Map<String, String>> searchSongs(String keyword) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select id, title, pic, url, remark, singer from search_song where keyword = ? order by addtime", new String[]{String.valueOf(keyword)});
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("songnumber", cursor.getString(cursor.getColumnIndex("id")));
            // Inside out: title goes to "title", pic to "pic", url to "playid" and remark to
            // "remark", and the singer column lands under "singer" through the outer put. The
            // search row's id is keyed "songnumber".
            row.put("singer", TextHelper.putAndReadColumn(row, "remark", TextHelper.putAndReadColumn(row, "playid", TextHelper.putAndReadColumn(row, "pic", TextHelper.putAndReadColumn(row, "title", cursor.getString(cursor.getColumnIndex("title")), cursor, "pic"), cursor, "url"), cursor, "remark"), cursor, "singer"));
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public List<Map<String, String>> searchSongsWithXml(String keyword) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select id, title, pic, url, remark, singer from search_song where keyword = ? order by addtime", new String[]{String.valueOf(keyword)});
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("filmid", cursor.getString(cursor.getColumnIndex("id")));
            // Same query and nesting as searchSongs, except that id is keyed "filmid" and url is
            // keyed "playxml".
            row.put("singer", TextHelper.putAndReadColumn(row, "remark", TextHelper.putAndReadColumn(row, "playxml", TextHelper.putAndReadColumn(row, "pic", TextHelper.putAndReadColumn(row, "title", cursor.getString(cursor.getColumnIndex("title")), cursor, "pic"), cursor, "url"), cursor, "remark"), cursor, "singer"));
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public List<Map<String, String>> getSongsBySinger(String singerId) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // Rows come back oldest addtime first, and every selected column is copied into each map,
        // singerid and singername included. The pinyin column is not selected, and an unknown
        // singer yields an empty list.
        Cursor cursor = getReadableDatabase().rawQuery("select singerid, singername, songnumber, filmid, songname, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel from singer_song where singerid = ? order by addtime", new String[]{String.valueOf(singerId)});
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            int count = cursor.getColumnCount();
            for (int i = 0; i < count; i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public List<Map<String, String>> searchSingerSongsByPinyin(String singerId, String pinyin) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // The pinyin argument is wrapped in % on both sides, so it matches anywhere in the stored
        // pinyin. A % or _ inside it acts as a LIKE wildcard, a null pinyin becomes the pattern
        // "%null%", and SQLite LIKE ignores ASCII case by default.
        Cursor cursor = getReadableDatabase().rawQuery("select singerid, singername, songnumber, filmid, songname, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel from singer_song where singerid = ? and pinyin like ? order by addtime", new String[]{String.valueOf(singerId), "%" + pinyin + "%"});
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            int count = cursor.getColumnCount();
            for (int i = 0; i < count; i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public Map<String, String> getSingerSong(String singerId, String songNumber) {
        // Stays null unless a row matches, so callers must check for null. If several rows share
        // the singer and song number, only the first cursor row is used.
        HashMap<String, String> row = null;
        Cursor cursor = getReadableDatabase().rawQuery("select singerid, singername, songnumber, filmid, songname, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel from singer_song where singerid = ? and songnumber = ?", new String[]{String.valueOf(singerId), String.valueOf(songNumber)});
        if (cursor.moveToNext()) {
            row = new HashMap<>();
            int count = cursor.getColumnCount();
            for (int i = 0; i < count; i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return row;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the declared varchar lengths, so longer values are stored whole.
        // The query methods read every column back as a string.
        db.execSQL("create table search_people(keyword varchar(100), id varchar(100), name varchar(100), pic varchar(100), url varchar(100), type varchar(100), area varchar(100), genre varchar(100), addtime timestamp)");
        // The keyword primary keys on the two _num tables, and songnumber on single_song, allow
        // one row per key. search_people, search_song and singer_song have no key and may hold
        // duplicates.
        db.execSQL("create table search_people_num(keyword varchar(100) primary key, num int(8))");
        db.execSQL("create table search_song(keyword varchar(100), id varchar(100), title varchar(100), pic varchar(100), url varchar(100), remark varchar(100), singer varchar(100), addtime timestamp)");
        db.execSQL("create table search_song_num(keyword varchar(100) primary key, num int(8))");
        db.execSQL("create table singer_song(singerid varchar(100), singername varchar(100), songnumber varchar(100), filmid varchar(100), songname varchar(100), pinyin varchar(100), languagename varchar(100), description varchar(100), udp varchar(100), relay varchar(100), playurl varchar(100), playtag varchar(100), width varchar(100), height varchar(100), duration varchar(100), voicechannel varchar(100), addtime timestamp)");
        db.execSQL("create table single_song(songnumber varchar(100) primary key, filmid varchar(100), songname varchar(100), singername varchar(100), languagename varchar(100), description varchar(100), udp varchar(100), relay varchar(100), playurl varchar(100), playtag varchar(100), width varchar(100), height varchar(100), duration varchar(100), voicechannel varchar(100), addtime timestamp)");
        db.execSQL("create table people(page int(8), id varchar(100), name varchar(100), pic varchar(100), url varchar(100), type varchar(100), area varchar(100), genre varchar(100), addtime timestamp)");
        // The autoincrement id gives each playlist row the number that removeFromPlaylist and
        // setTopIndex act on, and topindex drives the playlist ordering.
        db.execSQL("create table playlist(id integer primary key autoincrement, songnumber varchar(100), filmid varchar(100), songname varchar(100), singername varchar(100), languagename varchar(100), description varchar(100), udp varchar(100), relay varchar(100), playurl varchar(100), playtag varchar(100), width varchar(100), height varchar(100), duration varchar(100), voicechannel varchar(100), topindex int(8), addtime timestamp)");
        db.execSQL("create table record(id integer primary key autoincrement, songnumber varchar(100), filmid varchar(100), songname varchar(100), singername varchar(100), languagename varchar(100), description varchar(100), udp varchar(100), relay varchar(100), playurl varchar(100), playtag varchar(100), width varchar(100), height varchar(100), duration varchar(100), voicechannel varchar(100), addtime timestamp)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table regardless of oldVersion, so stored searches, the playlist and play
        // records are all lost on an upgrade. onCreate then rebuilds the empty schema.
        db.execSQL("drop table if exists search_people");
        db.execSQL("drop table if exists search_people_num");
        db.execSQL("drop table if exists search_song");
        db.execSQL("drop table if exists search_song_num");
        db.execSQL("drop table if exists singer_song");
        db.execSQL("drop table if exists single_song");
        db.execSQL("drop table if exists people");
        db.execSQL("drop table if exists playlist");
        db.execSQL("drop table if exists record");
        onCreate(db);
    }

    public void removeFromPlaylist(int id) {
        // Deletes by the autoincrement id, unlike deleteFromPlaylist, which matches on song
        // number, so only one queued copy is removed. The quoted id is text, but the integer
        // affinity of the id column turns it back into a number for the comparison.
        getWritableDatabase().execSQL("delete from playlist where id = '" + id + "'");
    }

    public void setTopIndex(int id, int topIndex) {
        // Sets the sort key read by getPlaylist and getPlaylistBrief. A row given 1 moves ahead of
        // rows left at 0.
        getWritableDatabase().execSQL("update playlist set topindex=? where id = '" + id + "'", new Object[]{Integer.valueOf(topIndex)});
    }
}
