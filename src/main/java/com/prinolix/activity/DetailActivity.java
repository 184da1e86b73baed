/*
 * Shows one title's poster, favorite state and episode list, and records viewing history when the
 * player returns. The title arrives as the Parcelable extra "BRIEF". The poster is read from the
 * app's files directory, or downloaded there with message 1 posted to `PosterHandler`.
 * `DetailLoadTask` fills `episodes` on a single-thread executor. A result for request 1 goes
 * through `saveWatchProgress`, which writes the `recent` and `info` tables, and then moves the
 * highlighted episode.
 */
package com.prinolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import app.net.download.Downloader;

import com.zalvolio.iptvgo.R;

import app.vod.actions.BaseActivity;
import app.vod.actions.DetailDismissListener;
import app.vod.actions.DetailLoadTask;
import app.vod.actions.DetailPageUpdater;
import app.vod.actions.DetailRefreshListener;
import app.vod.actions.DetailScrollTask;
import app.vod.actions.FavoriteClickListener;
import app.vod.actions.PosterHandler;
import app.vod.adapter2.EpisodeAdapter;
import app.cache.AppState;
import app.cache.CryptoKeys;
import app.model2.Brief;
import app.model2.Episode;
import app.model2.PlayItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailActivity extends BaseActivity {
    public static final int placeholderIndex = 0;

    public Handler handler;
    public ExecutorService executor;

    /**
     * Must be present in the Intent; `onCreate` dereferences it immediately through `posterName`.
     */
    public Brief brief;

    public final List<Episode> episodes = new ArrayList<>();
    public EpisodeAdapter episodeAdapter;
    public RecyclerView episodeList;
    public int selectedEpisode = -1;

    /**
     * `saveWatchProgress` dereferences both `url` and `playItem`, so they must be set before a
     * player result arrives.
     */
    public String url;
    public boolean favorite;
    public PlayItem playItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        handler = new PosterHandler(this, getMainLooper());

        brief = getIntent().getParcelableExtra("BRIEF");

        ImageView poster = findViewById(R.id.iv_poster);
        // The poster is cached under its decrypted name. The download's completion message carries
        // the target `File` as its `obj`.
        File file = new File(getFilesDir(), brief.posterName);
        if (file.exists()) {
            Glide.with(poster.getContext()).load(file).into(poster);
        } else {
            Downloader.download(brief.posterUrl, file, handler, handler.obtainMessage(1, file));
        }

        // Favorites are looked up by the stored `img` string of the title.
        favorite = AppState.database.hasFavorite(brief.img);
        ImageView favoriteIcon = findViewById(R.id.iv_fav);
        ViewGroup favView = findViewById(R.id.vg_fav);
        if (favorite) {
            favoriteIcon.setImageResource(R.drawable.fav);
        }
        favView.setOnClickListener(new FavoriteClickListener(this, favoriteIcon));

        episodeAdapter = new EpisodeAdapter(episodes);
        episodeAdapter.clickListener = new DetailRefreshListener(this);
        episodeAdapter.focusListener = new DetailDismissListener(this);

        episodeList = findViewById(R.id.rv_episode);
        episodeList.setAdapter(episodeAdapter);

        // A single thread runs submitted tasks one at a time in submission order.
        executor = Executors.newSingleThreadExecutor();
        executor.submit(new DetailLoadTask(this));
    }

    /**
     * Inserts or updates the `recent` row keyed by `img`, then stores the episode as one-based in
     * `info`; position 0 is saved as `episode_watched` 1.
     */
    public final void saveWatchProgress(int position) {
        String img = playItem.img;
        String type = playItem.type;
        // Any type other than "movie" is stored as "tv" when a new `recent` row is inserted.
        boolean movie = type.equals("movie");

        if (AppState.database.hasRecent(img)) {
            AppState.database.getWritableDatabase().execSQL(
                    "update recent set lastaccess=datetime('now') where img=?",
                    new Object[]{img});
        } else {
            SQLiteOpenHelper database = AppState.database;
            String name = playItem.name;
            String encodedUrl = url;
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            try {
                // The URL is encrypted and Base64-encoded before storing, which `RecordActivity`
                // reverses. If encryption fails, the plain URL is stored instead.
                encodedUrl = new String(Base64.encode(AppUtils.encrypt(encodedUrl.getBytes(), CryptoKeys.KEY), 0), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            writableDatabase.execSQL("insert into recent(type, name, img, url, lastaccess) values(?,?,?,?,datetime('now'))",
                    new Object[]{movie ? "movie" : "tv", name, img, encodedUrl});
        }
        // 最后播放位置
        if (AppState.database.hasInfo(img)) {
            AppState.database.getWritableDatabase().execSQL(
                    "update info set episode_watched=? where img=?",
                    new Object[]{position + 1, img}
            );
        } else {
            AppState.database.getWritableDatabase().execSQL("insert into info(img, episode_watched) values(?,?)", new Object[]{img, (position + 1)});
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with `RESULT_OK` is handled. `LINK_POSITION` defaults to 0 when the extra
        // is absent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (null != data) {
                int viewIdx = data.getIntExtra("LINK_POSITION", 0);

                saveWatchProgress(viewIdx);

                // Progress is saved on every return, but the highlight only moves when the episode
                // changed; the old one gets payload 2.
                if (viewIdx != selectedEpisode) {
                    if (selectedEpisode != -1) {
                        episodeAdapter.notifyItemChanged(selectedEpisode, 2);
                    }
                    selectedEpisode = viewIdx;
                    scrollToEpisode(selectedEpisode);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel background tasks;
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    public final void scrollToEpisode(int index) {
        // Both posts go onto the list's message queue, so the scroll at 100 ms runs before the
        // page update at 160 ms.
        episodeList.postDelayed(new DetailScrollTask(this, index), 100);
        episodeList.postDelayed(new DetailPageUpdater(this, index), 160);
    }
}
