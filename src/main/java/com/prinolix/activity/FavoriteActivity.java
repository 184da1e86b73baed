/*
 * Lists the saved favorites, newest first, and rebuilds that list from the `favorite` table on
 * every `onResume`, so changes made in other screens show up on return. Each row's `img` and `url`
 * are stored as Base64 of encrypted bytes and are decrypted into poster data and a URL. A missing
 * `type` is filled from `AppState.stringCache` by category. The adapter gets `handler` and the two
 * listeners, which are given this activity.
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
import app.vod.actions.FavoriteItemListener;
import app.vod.actions.FavoriteMessageHandler;
import app.vod.actions.FavoriteRatingListener;
import app.vod.adapter2.MovieAdapter;
import app.cache.AppState;
import app.cache.CryptoKeys;
import app.model2.Brief;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity {
    public Handler handler;

    public final List<Brief> favorites = new ArrayList<>();
    public MovieAdapter favoriteAdapter;
    /**
     * Reset to -1 on each resume, because the list is rebuilt and any old index could point at a
     * different favorite.
     */
    public int selectedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        handler = new FavoriteMessageHandler(this, getMainLooper());

        RecyclerView record = findViewById(R.id.rv_record);
        favoriteAdapter = new MovieAdapter(favorites, 5, true, handler);
        favoriteAdapter.clickListener = new FavoriteItemListener(this);
        favoriteAdapter.focusListener = new FavoriteRatingListener(this);
        record.setAdapter(favoriteAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // This class has no executor, so clearing `handler` is the only cleanup here.
        super.onDestroy();
        // Cancel background tasks;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        selectedPosition = -1;
        favoriteAdapter.selectedPosition = -1;
        favorites.clear();

        SQLiteOpenHelper database = AppState.database;
        List<Brief> list = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase()
                .rawQuery("select addtime, name, img, url, type, category from favorite order by addtime desc",
                        new String[0]);
        while (cursor.moveToNext()) {
            // Rows with an empty `addtime` or empty `img` are skipped entirely.
            if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("addtime")))) {
                continue;
            }
            Brief brief = new Brief();
            brief.name = cursor.getString(cursor.getColumnIndex("name"));
            String img = cursor.getString(cursor.getColumnIndex("img"));
            if (TextUtils.isEmpty(img)) {
                continue;
            }
            // `img` keeps the stored encrypted form, while `posterName` gets the decrypted name;
            // if decryption fails, both hold the stored string.
            brief.img = img;
            try {
                img = new String(AppUtils.decrypt(Base64.decode(img, 0), CryptoKeys.KEY), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.posterName = img;
            brief.posterUrl = AppState.vodRootBase + "vod/pic/" + img;
            String url = cursor.getString(cursor.getColumnIndex("url"));
            try {
                // Unlike `CategoryActivity`, the decrypted URL is used as it is, without a
                // `vodRootBase` prefix. On failure the stored string is kept.
                url = new String(AppUtils.decrypt(Base64.decode(url, 0), CryptoKeys.KEY), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.url = url;
            String type = cursor.getString(cursor.getColumnIndex("type"));
            if (TextUtils.isEmpty(type)) {
                // Fall back to the type mapped from the category
                String category = cursor.getString(cursor.getColumnIndex("category"));
                type = AppState.stringCache.get(category);
                // An empty string stands in when there is no mapping, so `brief.type` is never
                // null.
                if (type == null) {
                    type = "";
                }
            }
            brief.type = type;
            list.add(brief);
        }
        cursor.close();

        favorites.addAll(list);
        favoriteAdapter.notifyDataSetChanged();

        // This class only ever makes the hint visible; it is never hidden here.
        if (favorites.isEmpty()) {
            findViewById(R.id.tv_hint_no_item).setVisibility(View.VISIBLE);
        }
    }
}
