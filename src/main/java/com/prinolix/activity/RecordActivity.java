/*
 * Shows up to 50 recently played titles, most recent first, reloading them from the `recent` table
 * on every `onResume`. The stored `img` and `url` are decrypted the same way `DetailActivity`
 * encrypts the URL. The MENU key, like the long-click listener, offers deleting the focused entry
 * or clearing all. The delete listeners receive this activity, and `loadRecords` is public so the
 * list can be rebuilt.
 */
package com.prinolix.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;

import app.vod.actions.BaseActivity;
import app.vod.actions.RecordChoiceListener;
import app.vod.actions.RecordClearDialogListener;
import app.vod.actions.RecordDeleteDialogListener;
import app.vod.actions.RecordItemClickListener;
import app.vod.actions.RecordListenerAdapter;
import app.vod.actions.RecordMessageHandler;
import app.vod.adapter2.MovieAdapter;
import app.cache.AppState;
import app.cache.CryptoKeys;
import app.model2.Brief;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity {
    public static final int placeholderIndex = 0;

    public Handler handler;

    public final List<Brief> records = new ArrayList<>();
    public MovieAdapter recordAdapter;
    /**
     * Reset by each `loadRecords` call, so no index survives a reload.
     */
    public int selectedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        handler = new RecordMessageHandler(this, getMainLooper());

        RecyclerView recordList = findViewById(R.id.rv_record);
        recordAdapter = new MovieAdapter(records, 5, true, handler);
        recordAdapter.clickListener = new RecordItemClickListener(this);
        recordAdapter.focusListener = new RecordChoiceListener(this);
        recordAdapter.longClickListener = new RecordListenerAdapter(this);
        recordList.setAdapter(recordAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            // The menu opens only when the list has items, so `focusPosition` refers to an
            // existing record.
            if (records.size() > 0) {
                showRecordMenu(recordAdapter.focusPosition);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel background tasks;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets the selection and refills `records` from scratch, so it can be called again after
     * entries are deleted.
     */
    public final void loadRecords() {
        selectedPosition = -1;
        recordAdapter.selectedPosition = -1;
        records.clear();

        SQLiteOpenHelper database = AppState.database;
        List<Brief> list = new ArrayList<>(50);
        Cursor cursor = database.getReadableDatabase()
                .rawQuery("select lastaccess, name, img, url, type from recent order by lastaccess desc limit " + 0 + ",50",
                        new String[0]);
        while (cursor.moveToNext()) {
            // Rows without a `lastaccess` value are not shown.
            if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("lastaccess")))) {
                continue;
            }
            Brief brief = new Brief();
            brief.name = cursor.getString(cursor.getColumnIndex("name"));
            String img = cursor.getString(cursor.getColumnIndex("img"));
            brief.img = img;
            // `posterName` gets the decrypted name while `img` keeps the stored form. On failure
            // the stored string is used for both.
            try {
                img = new String(AppUtils.decrypt(Base64.decode(img, 0), CryptoKeys.KEY), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.posterName = img;
            brief.posterUrl = AppState.vodRootBase + "vod/pic/" + img;
            String url = cursor.getString(cursor.getColumnIndex("url"));
            try {
                // URLs written by `DetailActivity.saveWatchProgress` decrypt back to the original
                // URL; a URL stored without encryption fails here and is kept as it is.
                url = new String(AppUtils.decrypt(Base64.decode(url, 0), CryptoKeys.KEY), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.url = url;
            brief.type = cursor.getString(cursor.getColumnIndex("type"));
            list.add(brief);
        }
        cursor.close();

        records.addAll(list);
        recordAdapter.notifyDataSetChanged();

        if (records.isEmpty()) {
            findViewById(R.id.tv_hint_no_item).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecords();
    }

    /**
     * The position is captured when the menu opens, so the delete-one listener acts on the record
     * that was focused then. The dialog is shown with an empty title.
     */
    public final void showRecordMenu(int position) {
        AppUtils.showChoiceDialog(this,
                "",
                getString(R.string.hint_action),
                getString(R.string.hint_delete_one),
                getString(R.string.hint_delete_all),
                new RecordDeleteDialogListener(this, position),
                new RecordClearDialogListener(this));
    }
}
