/*
 * Dialog button handler that deletes the stored watch records for the activity's dbSource, then
 * empties the on-screen list and refreshes the grid.
 */
package app.vod.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;

import app.storage.AppConfig;
import com.zalvetor.activity.VodFilmGridActivity;

public final class FilmGridClearRecordListener implements DialogInterface.OnClickListener {
    public final VodFilmGridActivity activity;

    public FilmGridClearRecordListener(VodFilmGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SQLiteOpenHelper helper = AppConfig.database;
        // Removes every watch record of the current source
        helper.getWritableDatabase().execSQL("delete from record where source = ?", new Object[]{activity.dbSource});
        // The list is emptied in memory and not requeried; notifyDataSetChanged then redraws the
        // grid with no cells.
        activity.items.clear();
        activity.adapter.notifyDataSetChanged();
    }
}
