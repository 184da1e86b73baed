/*
 * Stores favourite channel keys in the fav table of an SQLite file. The constructor copies a
 * bundled db.db asset into place on first run and opens it; getFav feeds ChannelData.loadFav, and
 * addFav, delFav and clearFav each change the table inside a transaction.
 */
package com.zalvolio.iptvgo.coredata.coretv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppUtils;
import com.common.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SQLiteUtil {
    private final SQLiteDatabase db;

    public SQLiteUtil(Context context) {
        File dbFile=context.getDatabasePath("db.db");
        Log.i(dbFile.getAbsolutePath());
        // The asset is copied only when no file exists, so favourites saved earlier are not
        // overwritten.
        if(!dbFile.exists()){
            AppUtils.copyAsset(context,"db.db",dbFile);
        }
        db=SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    public List<String> getFav(){
        List<String> list=new ArrayList<>();
        try (Cursor cursor = db.rawQuery("select * from fav", null)) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("Id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    public void addFav(String id){
        db.beginTransaction();
        try (Cursor cursor = db.rawQuery("select count(*) from fav where Id = ?", new String[]{id})) {
            if(cursor.moveToNext()) {
                // Inserting only when the count is zero keeps each id at most once; adding an
                // existing id changes nothing.
                if (cursor.getInt(0) == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Id", id);
                    db.insert("fav", null, contentValues);
                }
            }
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }
    public void delFav(String id){
        db.beginTransaction();
        db.delete("fav", "Id = ?", new String[]{id});
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    public void clearFav(){
        db.beginTransaction();
        db.execSQL("delete from fav");
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    public void closeDB(){
        db.close();
    }
}
