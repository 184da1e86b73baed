/*
 * Combined search screen that shows the matching singers and matching songs for one keyword, each
 * with its own count label. A keyword that the local database can answer, as reported by
 * hasSearchPeopleKeyword, is searched right away on the calling thread. Any other keyword is
 * handed to SearchAllTask on the executor from the base class. An empty keyword clears both lists
 * and resets both counts to 0.
 */
package com.torranex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.mtv.adapter.PeopleAdapter;
import app.mtv.adapter.SongAdapter;
import app.songdata.SongState;
import app.mtv.ui.SearchAllImageHandler;
import app.mtv.ui.SearchAllPlaylistToggle;
import app.mtv.ui.SearchAllSingerClickListener;
import app.mtv.ui.SearchAllTask;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MtvSearchAllActivity extends MtvBaseSearchActivity {

    // 搜索歌手数据列表
    public final List<Map<String, String>> singerList = new ArrayList<>();
    // 搜索歌曲数据列表
    public final List<Map<String, String>> songList = new ArrayList<>();
    // 搜索到的歌手数量
    public TextView singerCountView;
    // 搜索到的歌曲数量
    public TextView songCountView;
    // 搜索到的歌手列表适配器
    public PeopleAdapter singerAdapter;
    // 搜索到的歌曲列表适配器
    public SongAdapter songAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come before the inflate because it sets anchorGroup, the parent for this
        // screen's layout. The count views and lists are looked up only after that layout is
        // added.
        initViews();
        // 添加子页面视图
        LayoutInflater.from(this).inflate(R.layout.layout_mtv_search_all, anchorGroup, true);

        // 查找搜索到的歌手数量文本
        singerCountView = (TextView) findViewById(R.id.tv_singer_num);
        // 更新文本显示
        singerCountView.setText(String.format(getString(R.string.txt_mtv_singer_num),
                singerList.size()));

        // 查找搜索到的歌曲数量文本
        songCountView = (TextView) findViewById(R.id.tv_song_num);
        // 更新文本显示
        songCountView.setText(String.format(getString(R.string.txt_mtv_song_num),
                songList.size()));

        // 创建网格布局适配器
        PeopleAdapter adapter = new PeopleAdapter(singerList, 1, 1, true, true,
                new SearchAllImageHandler(this, getMainLooper()));
        // 创建歌手点击监听器
        adapter.itemClickListener = new SearchAllSingerClickListener(this);
        // singerAdapter wraps the same singerList instance that onSearchInput clears, refills and
        // then notifies.
        singerAdapter = adapter;
        // 查找并设置歌手列表视图
        ((RecyclerView) findViewById(R.id.rv_singer)).setAdapter(singerAdapter);

        // 创建线性布局适配器
        SongAdapter songAdapter = new SongAdapter(songList, true);
        // 创建歌曲点击监听器
        songAdapter.clickListener = new SearchAllPlaylistToggle(this);
        // The local songAdapter shadows the field of the same name, so the explicit this is needed
        // to store it.
        this.songAdapter = songAdapter;
        // 查找并设置歌曲列表视图
        ((RecyclerView) findViewById(R.id.rv_song)).setAdapter(this.songAdapter);
    }

    @Override
    public void onSearchInput(String query) {
        // TextUtils.isEmpty treats both null and "" as empty. Both lists and both count labels are
        // reset before the adapters are told to redraw.
        if (TextUtils.isEmpty(query)) {
            // 清空了关键词，清空歌手列表
            singerList.clear();
            // 同步适配器数据
            singerAdapter.notifyDataSetChanged();
            // 清空歌手数量，更新文本显示
            singerCountView.setText(String.format(getString(R.string.txt_mtv_singer_num), 0));

            // 清空歌曲列表
            songList.clear();
            // 同步适配器数据
            songAdapter.notifyDataSetChanged();
            // 清空歌曲数量，更新文本显示
            songCountView.setText(String.format(getString(R.string.txt_mtv_song_num), 0));
        } else {
            if (SongState.dbHelper.hasSearchPeopleKeyword(query)) {
                // 可在本地查询该关键词，查询歌手列表
                singerList.clear();
                // The cheap count query runs first, and the full people search runs only when it
                // reports matches. Area and genre are passed as null, so no filter applies on this
                // screen.
                if (SongState.dbHelper.getSearchPeopleNum(query) > 0) {
                    // 本地有搜索到的歌手
                    singerList.addAll(SongState.dbHelper.searchPeople(query, null, null));
                }

                // 更新歌手数量，更新文本显示
                singerCountView.setText(String.format(getString(R.string.txt_mtv_singer_num), singerList.size()));
                // 同步适配器数据
                singerAdapter.notifyDataSetChanged();
                // 查询歌曲列表
                songList.clear();
                // Songs follow the same count-then-fetch order as singers, and the count label is
                // set from the list size actually loaded.
                if (SongState.dbHelper.getSearchSongNum(query) > 0) {
                    // 本地有搜索到的歌曲
                    songList.addAll(SongState.dbHelper.searchSongs(query));
                }
                // 更新歌曲数量，更新文本显示
                songCountView.setText(String.format(getString(R.string.txt_mtv_song_num), songList.size()));
                // 同步适配器数据
                songAdapter.notifyDataSetChanged();

                // The no-result toast appears only when both lists are empty. For example, 0
                // singers and 3 songs shows no toast.
                if (singerList.isEmpty() && songList.isEmpty()) {
                    AppUtils.showToast(this, R.string.hint_mtv_no_search_result);
                }
            } else {
                // 提交搜索任务
                executor.submit(new SearchAllTask(this, query));
            }
        }
    }

}
