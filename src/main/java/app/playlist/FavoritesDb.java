/*
 * Opens the app's SQLite database, copying the bundled asset into place when no file exists yet,
 * and edits the fav table of channel ids. The constructor must finish before either method runs,
 * since both use the handle it opens. Each change runs inside its own transaction.
 */
package app.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppUtils;

import java.io.File;

// Handles access to the favourite channels in the local database.
public class FavoritesDb {

    public final SQLiteDatabase db;

    public FavoritesDb(Context ctx) {
        File dbFile = ctx.getDatabasePath("db.db");
        dbFile.getAbsolutePath();

        if(!dbFile.exists()) {
            // Copy the bundled database on first use.
            AppUtils.copyAsset(ctx,"db.db", dbFile);
        }
        db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    public void clearFavorites() {
        db.beginTransaction();
        db.execSQL("delete from fav");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void addFavorite(String id) {
        db.beginTransaction();
        // Counting matching rows first means this method never inserts an id that is already
        // present, so a repeated add leaves the table unchanged.
        try (Cursor res = db.rawQuery("select count(*) from fav where Id = ?", new String[]{id})) {
            if (res.moveToNext() && res.getInt(0) == 0) {
                ContentValues cv = new ContentValues();
                cv.put("Id", id);
                db.insert("fav", null, cv);
            }
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }
}
