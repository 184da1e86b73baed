/*
 * Long-click handler for the home screen's record list. It deletes the record with the clicked
 * row's id from the database, then reloads the whole list through getRecords and redraws it.
 */
package app.mtv.ui;

import app.mtv.adapter.SongAdapter;
import app.songdata.SongState;

import com.torranex.activity.MtvHomeActivity;

import java.util.Map;
import java.util.Objects;

public final class RecordDeleteLongClickListener implements SongAdapter.OnSongLongClickListener {

    public final MtvHomeActivity activity;

    public RecordDeleteLongClickListener(MtvHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemLongClick(int position) {
        final Map<String, String> map = activity.recordList.get(position);
        final int id = Integer.parseInt(Objects.requireNonNull(map.get("id")));
        // The id is parsed as an int first, so a non-numeric id throws NumberFormatException
        // before the delete runs.
        SongState.dbHelper.getWritableDatabase().execSQL("delete from record where id = '" + id + "'");
        activity.recordList.clear();
        activity.recordList.addAll(SongState.dbHelper.getRecords());
        activity.recordAdapter.notifyDataSetChanged();
    }
}
