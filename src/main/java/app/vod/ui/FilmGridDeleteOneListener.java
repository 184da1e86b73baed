/*
 * Dialog button handler that deletes the one watch record shown at a captured grid position. It
 * then reloads the list from the database so the grid matches what is stored.
 */
package app.vod.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;

import app.storage.AppConfig;
import com.zalvetor.activity.VodFilmGridActivity;

public final class FilmGridDeleteOneListener implements DialogInterface.OnClickListener {
    public final VodFilmGridActivity activity;
    public final int position;

    public FilmGridDeleteOneListener(VodFilmGridActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SQLiteOpenHelper helper = AppConfig.database;
        // For example, dbSource "vod" and filmid "42" give a main key of "vod_42".
        String source = activity.dbSource;
        // The film id must be read before the list is rebuilt, because position refers to the list
        // as it was when the dialog opened.
        String filmId = activity.items.get(position).get("filmid");
        // Records are keyed by "<source>_<filmid>"
        helper.getWritableDatabase().execSQL("delete from record where main = ?", new Object[]{source + "_" + filmId});
        activity.items.clear();
        // The list is reloaded through getRecords with the same source and a limit argument of 50,
        // rather than by removing the single element in memory.
        activity.items.addAll(AppConfig.database.getRecords(activity.dbSource, 50));
        activity.adapter.notifyDataSetChanged();
    }
}
