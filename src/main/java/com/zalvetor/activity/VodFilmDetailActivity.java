/*
 * Shows the details of one film from the intent's FilmBrief, lets the user mark it as a favorite
 * and starts playback. The layout depends on productType, and only productType 1 gets an episode
 * list. FilmDetailLoadTask runs on the executor, and FilmDetailHandler handles results on the main
 * looper, including messages from poster downloads. openPlayer passes a slice of the episodes and
 * a saved resume percent to VodPlayActivity with request code 1. onActivityResult moves the
 * episode highlight to the episode the player returns.
 */
package com.zalvetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.net.download.Downloader;
import app.data.FilmBrief;
import app.storage.AppConfig;
import app.vod.adapter.EpisodeAdapter;
import app.vod.ui.FavToggleListener;
import app.vod.ui.FilmDetailHandler;
import app.vod.ui.FilmDetailLoadTask;
import app.vod.ui.FilmDetailPageTask;
import app.vod.ui.FilmDetailScrollTask;
import app.vod.ui.FilmEpisodeSelectListener;
import app.vod.ui.FilmIndexListener;
import app.vod.ui.GridFirstPageListener;
import app.vod.ui.LocaleActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodFilmDetailActivity extends LocaleActivity {

    public static final int DEFAULT_VALUE = 0;

    public int productType;
    public String dbSource;
    public String filmId;
    public Map<String, String> filmBrief;
    public Map<String, String> filmDetailMap;

    public ExecutorService executor;

    public EpisodeAdapter episodeAdapter;
    public RecyclerView episodeView;

    /**
     * -1 means no episode is highlighted yet.
     */
    public int selectedEpisode = -1;
    public final List<Map<String, String>> episodes = new ArrayList<>();

    public boolean isFavorite;

    /**
     * For productType 1, only the episode at this position resumes from the saved percent; every
     * other episode starts at 0.
     */
    public int trialEpisode;

    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productType = getIntent().getIntExtra("PRODUCT_TYPE", 0);
        dbSource = getIntent().getStringExtra("DB_SOURCE");

        int layout = R.layout.activity_vod_film_detail_cr;
        // productType 0 uses the cr layout; every other value uses the hwk layout.
        if (productType != 0) {
            layout = R.layout.activity_vod_film_detail_hwk;
        }

        setContentView(layout);

        FilmBrief tempObject = (FilmBrief) getIntent().getExtras().getSerializable("FILM_BRIEF_MAP");
        filmBrief = tempObject.map;
        filmId = filmBrief.get("filmid");
        // Read once here, so the icon starts as fav only for a stored favorite and otherwise keeps
        // the layout's default image.
        isFavorite = AppConfig.database.isFavoriteFilm(dbSource, filmId);

        final ImageView favIcon = findViewById(R.id.iv_fav);
        ViewGroup favButton = findViewById(R.id.vg_fav);
        if (isFavorite) {
            favIcon.setImageResource(R.drawable.fav);
        }
        favButton.setOnClickListener(new FavToggleListener(this, favIcon));

        ViewGroup playButton = findViewById(R.id.vg_play);
        playButton.setOnClickListener(new GridFirstPageListener(this));

        episodeView = findViewById(R.id.rv_episode);
        // episodeAdapter is created only for productType 1 and stays null for other types.
        if (productType == 1) {
            episodeAdapter = new EpisodeAdapter(episodes, 6);
            episodeAdapter.itemClickListener = new FilmEpisodeSelectListener(this);
            episodeAdapter.itemFocusListener = new FilmIndexListener(this);
            episodeView.setAdapter(episodeAdapter);
        }

        executor = Executors.newCachedThreadPool();
        executor.submit(new FilmDetailLoadTask(this));

        handler = new FilmDetailHandler(this, getMainLooper());
    }

    public final void openPlayer(int position) {
        Intent intent = new Intent(this, VodPlayActivity.class);
        intent.putExtra("PRODUCT_TYPE", productType);
        intent.putExtra("DB_SOURCE", dbSource);
        intent.putExtra("FILM_DETAIL_MAP", new FilmBrief(filmDetailMap));
        intent.putExtra("FILM_ID", filmId);
        intent.putExtra("PLAY_ID", filmBrief.get("playid"));

        if(productType == 1) {
            // pass at most 100 episodes from the chosen one to the player
            int endPosition = position + 100;
            // With 250 episodes and position 200, the end of 300 is clamped to 250, so 50 episodes
            // are sent; position must not exceed episodes.size().
            endPosition = endPosition > episodes.size() ? episodes.size() : endPosition;
            ArrayList<Map<String, String>> list = new ArrayList<>(episodes.subList(position, endPosition));
            intent.putExtra("EPISODE_LIST", list);
            // This is the index in the full list, while EPISODE_LIST starts at that episode.
            intent.putExtra("EPISODE_POSITION", position);

            // refresh the item in detail page
            if (episodes.size() > 1) {
                if (selectedEpisode != -1) {
                    episodeAdapter.notifyItemChanged(selectedEpisode, 2);
                }
                selectedEpisode = position;
                episodeAdapter.notifyItemChanged(selectedEpisode, 1);
                episodeAdapter.selectedPosition = selectedEpisode;
            }
        }

        int percent = 0;
        boolean isRecorded = AppConfig.database.isRecorded(dbSource, filmId);
        if (isRecorded) {
            // Records are keyed by source and film id joined with an underscore, so source "s" and
            // film "42" give "s_42".
            String main = dbSource + "_" + filmId;
            SQLiteDatabase database = AppConfig.database.getReadableDatabase();
            String query = "select percent from record where main = ?";
            Cursor cursor = database.rawQuery(query, new String[]{main});
            // If several rows match, the last one read wins.
            while (cursor.moveToNext()) {
                percent = cursor.getInt(cursor.getColumnIndex("percent"));
            }
            cursor.close();
        }
        // A saved position of 99 percent or more starts playback over at 0.
        if (percent >= 99) {
            percent = 0;
        }
        if(productType == 1 && position != trialEpisode) {
            percent = 0;
        }
        intent.putExtra("PERCENT", percent);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            // A result without EPISODE_POSITION counts as episode 0.
            int position = data.getIntExtra("EPISODE_POSITION", 0);
            // The old highlight is cleared with payload 2 only when the player ended on a
            // different episode; the new one is then scrolled into view.
            if(position != selectedEpisode) {
                if(selectedEpisode != -1) {
                    episodeAdapter.notifyItemChanged(selectedEpisode, 2);
                }
                selectedEpisode = position;
                scrollToEpisode(selectedEpisode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending handler messages, such as poster download results, so they are not handled
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    public final void scrollToEpisode(int position) {
        // The two tasks run in order, at 100 ms and then 160 ms, after the list has had a chance
        // to lay out.
        episodeView.postDelayed(new FilmDetailScrollTask(this, position), 100L);
        episodeView.postDelayed(new FilmDetailPageTask(this, position), 160L);
    }

    public final void loadPoster(String fileName) {
        // A null or empty name leaves the poster view as it is.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        final ImageView imageView = findViewById(R.id.iv_poster);
        String url = AppConfig.vodHost + fileName;
        File filesDir = imageView.getContext().getFilesDir();
        File cacheFile = new File(filesDir, fileName);
        // Names that resolve outside the files directory, for example through "..", are skipped
        // and nothing is downloaded.
        if (!isInsideDir(filesDir, cacheFile)) {
            return;
        }
        if (cacheFile.exists()) {
            // For example, 800 x 1000 gives a ratio of 0.8 and is fit centered, while 1000 x 800
            // gives exactly 1.25 and keeps the layout's scale type; an unreadable file reports
            // height 0, so its ratio is 0. inJustDecodeBounds reads only the size, without
            // decoding pixels.
            if (productType == 0) {
                // posters that are not wide enough are shown whole
                String path = cacheFile.getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int height = options.outHeight;
                float ratio = height > 0 ? (float) options.outWidth / height : 0;
                if (ratio < 1.25f) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
            com.bumptech.glide.Glide.with(imageView.getContext()).load(cacheFile).into(imageView);
        } else {
            // The message carries what = 1 and the file name as obj; Downloader is given the
            // handler with it, so the result is handled in FilmDetailHandler on the main thread.
            final Message msg = handler.obtainMessage(1, 0, 0, fileName);
            Downloader.download(url, cacheFile, handler, msg);
        }
    }

    /**
     * The separator is appended so a sibling such as "files2" does not pass as inside "files";
     * canonical paths resolve ".." and links, and an IOException is treated as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
