/*
 * Displays search results that arrive in the intent as two serialized lists, people and films,
 * each in its own grid with a heading that states its count. The DISPLAY_TYPE extra can hide one
 * section and widens the grid of the one that remains. Both adapters share one SearchImageHandler
 * on the main looper, and onDestroy clears it and shuts down the executor.
 */
package com.zalvetor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.vod.adapter.FilmAdapter;
import app.vod.adapter.PeopleAdapter;
import app.vod.ui.LocaleActivity;
import app.vod.ui.SearchImageHandler;
import app.vod.ui.SearchResultFavoriteListener;
import app.vod.ui.SearchResultItemClickListener;
import app.vod.ui.SearchResultOpenFilmListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodSearchResultActivity extends LocaleActivity {

    public int productType;
    public final List<Map<String, String>> peopleList = new ArrayList<>();
    public FilmAdapter filmAdapter;
    public final List<Map<String, String>> filmList = new ArrayList<>();
    public PeopleAdapter peopleAdapter;
    public String dbSource;

    public ExecutorService executor;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_search_result);

        productType = getIntent().getIntExtra("PRODUCT_TYPE", 0);
        dbSource = getIntent().getStringExtra("DB_SOURCE");
        int resultType = getIntent().getIntExtra("DISPLAY_TYPE", 0);

        Bundle data = getIntent().getExtras();

        // Both PEOPLE_LIST and FILM_LIST must be in the extras: the casts are unchecked, and
        // addAll of a missing list throws a NullPointerException.
        List<Map<String, String>> tPeopleList = (List<Map<String, String>>) data.getSerializable("PEOPLE_LIST");
        peopleList.addAll(tPeopleList);
        int peopleCount = peopleList.size();

        List<Map<String, String>> tFilmList = (List<Map<String, String>>) data.getSerializable("FILM_LIST");
        filmList.addAll(tFilmList);
        int filmCount = filmList.size();

        TextView tvPeopleResult = findViewById(R.id.tv_people_result);
        // String.format fills each result string with its list's size, for example 3 people and 12
        // films.
        tvPeopleResult.setText(String.format(getString(R.string.txt_vod_search_people_result), peopleCount));
        TextView tvFilmResult = findViewById(R.id.tv_film_result);
        tvFilmResult.setText(String.format(getString(R.string.txt_vod_search_film_result), filmCount));

        // Display type 1 shows only people and type 2 shows only films; any other value keeps both
        // sections.
        if (resultType == 1) {
            ((ViewGroup) findViewById(R.id.vg_film)).setVisibility(View.GONE);
        } else if (resultType == 2) {
            ((ViewGroup) findViewById(R.id.vg_people)).setVisibility(View.GONE);
        }

        handler = new SearchImageHandler(this, getMainLooper());

        // People get 4 columns when they are the only section and 1 column when shown beside the
        // film grid.
        int peopleColumns = resultType == 1 ? 4 : 1;
        peopleAdapter = new PeopleAdapter(peopleList, dbSource, productType, peopleColumns, handler);
        peopleAdapter.itemClickListener = new SearchResultOpenFilmListener(this);
        peopleAdapter.itemLongClickListener = new SearchResultFavoriteListener(this);
        RecyclerView rvPeople = findViewById(R.id.rv_people);
        rvPeople.setAdapter(peopleAdapter);
        GridLayoutManager lm1 = (GridLayoutManager) rvPeople.getLayoutManager();
        lm1.setSpanCount(peopleColumns);

        // With both sections, productType 0 gives 3 columns by 3 rows and any other productType
        // gives 4 by 2; for films only, the columns grow to 4 and 5, so productType 1 with display
        // type 2 gets 5 columns over 2 rows.
        int filmColumns = productType == 0 ? 3 : 4;
        int rowCount = productType == 0 ? 3 : 2;
        if (resultType == 2) {
            filmColumns = productType != 0 ? 5 : 4;
        }
        filmAdapter = new FilmAdapter(filmList, productType, filmColumns, rowCount, true, productType == 1, handler);
        filmAdapter.itemClickListener = new SearchResultItemClickListener(this);
        RecyclerView rvFilm = findViewById(R.id.rv_film);
        rvFilm.setAdapter(filmAdapter);
        GridLayoutManager lm2 = (GridLayoutManager) rvFilm.getLayoutManager();
        lm2.setSpanCount(filmColumns);

        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued messages are dropped so they do not run against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }
}
