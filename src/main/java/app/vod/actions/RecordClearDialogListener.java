/*
 * Clears the viewing history when the dialog's button is pressed: it deletes every row of the
 * recent table, then reloads RecordActivity's list.
 */
package app.vod.actions;

import android.content.DialogInterface;

import com.prinolix.activity.RecordActivity;

import app.cache.AppState;

public final class RecordClearDialogListener implements DialogInterface.OnClickListener {
    public final RecordActivity activity;

    public RecordClearDialogListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppState.database.getWritableDatabase().execSQL("delete from recent");
        activity.loadRecords();
    }
}
