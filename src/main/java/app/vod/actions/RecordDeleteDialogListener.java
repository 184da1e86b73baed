/*
 * Removes one entry from the viewing history when the dialog's button is pressed, then reloads
 * RecordActivity's list.
 */
package app.vod.actions;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinolix.activity.RecordActivity;

import app.cache.AppState;

public final class RecordDeleteDialogListener implements DialogInterface.OnClickListener {
    public final RecordActivity activity;
    public final int position;

    public RecordDeleteDialogListener(RecordActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SQLiteOpenHelper db = AppState.database;
        // position is fixed when the dialog is built and must still index activity.records. Every
        // recent row whose img matches that record's img is deleted.
        String img = activity.records.get(position).img;
        db.getWritableDatabase().execSQL("delete from recent where img=?", new Object[] { img });
        activity.loadRecords();
    }
}
