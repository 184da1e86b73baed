/*
 * Shows the songs of one singer, taken from the intent's serialized FilmBrief, in a RecyclerView
 * backed by songList, and narrows them as the user types. The songs come from SongState.dbHelper
 * when it already holds that singer; otherwise a FetchPlayUrlTask is submitted on the inherited
 * executor. Search input replaces songList's contents in place and then notifies the adapter.
 */
package com.torranex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.data.FilmBrief;
import app.mtv.adapter.SongAdapter;
import app.mtv.ui.FetchPlayUrlTask;
import app.mtv.ui.SingerSongPlaylistToggle;
import app.songdata.SongState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MtvSearchSingerSongActivity extends MtvBaseSearchActivity {

    /**
     * The same list instance is handed to SongAdapter, so the list is always cleared and refilled
     * in place and never reassigned, followed by notifyDataSetChanged.
     */
    public final List<Map<String, String>> songList = new ArrayList<>();

    public Map<String, String> singerInfo;
    public String singerId;
    public SongAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initViews();
        LayoutInflater.from(this).inflate(R.layout.layout_mtv_search_singer_song, anchorGroup, true);

        // The intent must carry a FilmBrief under PEOPLE_MAP whose map has an "id" entry, or the
        // lines below fail.
        FilmBrief people = (FilmBrief) getIntent().getExtras().getSerializable("PEOPLE_MAP");
        singerInfo = people.map;
        singerId = singerInfo.get("id");

        adapter = new SongAdapter(songList, true);
        adapter.clickListener = new SingerSongPlaylistToggle(this);
        RecyclerView songView = findViewById(R.id.rv_singer_song);
        songView.setAdapter(adapter);

        // songs already stored locally are shown directly, otherwise they are fetched first
        if (SongState.dbHelper.hasSinger(singerId)) {
            List<Map<String, String>> list = SongState.dbHelper.getSongsBySinger(singerId);
            songList.addAll(list);
        } else {
            executor.submit(new FetchPlayUrlTask(this));
        }
    }

    @Override
    public void onSearchInput(String text) {
        // Empty or null text restores the singer's full song list instead of searching.
        if (TextUtils.isEmpty(text)) {
            if (SongState.dbHelper.hasSinger(singerId)) {
                List<Map<String, String>> list = SongState.dbHelper.getSongsBySinger(singerId);
                songList.clear();
                songList.addAll(list);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // When the singer is not stored locally, typing leaves the list unchanged.
        if (SongState.dbHelper.hasSinger(singerId)) {
            List<Map<String, String>> list = SongState.dbHelper.searchSingerSongsByPinyin(singerId, text);
            songList.clear();
            songList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
