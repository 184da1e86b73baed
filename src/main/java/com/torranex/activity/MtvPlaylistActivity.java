/*
 * Shows the queued songs with their count and refreshes them on every resume and whenever a type 0
 * queue event arrives. A type 1 event opens the play screen. The search entry is hidden unless the
 * launching Intent sets CAN_SEARCH to true; a missing extra counts as false. Tap and long-press
 * actions on rows, and the clear and sing entries, are handled by listeners built with this
 * activity. They can call the public refreshPlaylist to reload the list.
 */
package com.torranex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.mtv.adapter.SongAdapter;
import app.server.PlaylistServer;
import app.songdata.SongState;
import app.mtv.ui.BaseLocaleActivity;
import app.mtv.ui.PlaylistClearClickListener;
import app.mtv.ui.PlaylistItemRemoveListener;
import app.mtv.ui.PlaylistMoveToTopClickListener;
import app.mtv.ui.PlaylistPlayClickListener;
import app.mtv.ui.PlaylistSearchClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class MtvPlaylistActivity extends BaseLocaleActivity {

    // 播放列表内歌曲计数
    public TextView countView;
    // 播放列表数据源
    public final List<Map<String, String>> songList = new ArrayList<>();
    // 播放列表适配器
    public SongAdapter songAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定布局文件
        setContentView(R.layout.activity_mtv_playlist);
        // 获取 Intent
        Intent intent = getIntent();
        // 读取是否可搜索歌曲 Intent 标记
        boolean canSearch = intent.getBooleanExtra("CAN_SEARCH", false);

        // 查找播放列表歌曲计数
        countView = (TextView) findViewById(R.id.tv_playlist_count);
        // 查找搜索入口父视图
        ViewGroup searchContainer = (ViewGroup) findViewById(R.id.vg_search);

        // 设置了不可搜索歌曲时
        if (!canSearch) {
            // 隐藏搜索歌曲入口
            searchContainer.setVisibility(View.GONE);
        } else {
            // 绑定点击监听器
            searchContainer.setOnClickListener(new PlaylistSearchClickListener(this));
        }

        // 查找清空播放列表入口，并绑定点击监听器
        ((ViewGroup) findViewById(R.id.vg_clear)).setOnClickListener(new PlaylistClearClickListener(this));
        // 查找开始演唱播放列表的入口，并绑定点击监听器
        ((ViewGroup) findViewById(R.id.vg_sing)).setOnClickListener(new PlaylistPlayClickListener(this));

        // 创建歌曲列表适配器
        songAdapter = new SongAdapter(songList, false);
        // 设置点击监听器
        songAdapter.clickListener = new PlaylistMoveToTopClickListener(this);
        // A long press on a row goes to its own listener, separate from the tap listener set just
        // above; both receive this activity.
        songAdapter.longClickListener = new PlaylistItemRemoveListener(this);
        // 查找歌曲列表父视图，并设置适配器
        ((RecyclerView) findViewById(R.id.rv_song)).setAdapter(songAdapter);
    }

    /**
     * 读取播放列表歌曲并更新到列表中
     */
    public final void refreshPlaylist() {
        // 清空数据源列表
        songList.clear();
        // 查询播放列表歌曲总数
        int count = SongState.dbHelper.getPlaylistCount();
        // 更新播放列表歌曲计数
        countView.setText(String.format(getString(R.string.txt_mtv_playlist_num), count));
        // The song list is read only when the count is positive. For an empty playlist, songList
        // stays cleared and the adapter is still notified, so old rows disappear. The count text
        // shows the full number, without the 99 cap used on the search screens.
        if (count > 0) {
            // 有待播的歌曲，添加至数据源列表
            songList.addAll(SongState.dbHelper.getPlaylist());
        }
        // 同步适配器数据
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        // Events are received only between onStart and onStop, delivered on the main thread
        // because of ThreadMode.MAIN.
        super.onStart();
        // 订阅EventBus统一的事件分发
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 取消订阅EventBus统一的事件分发
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaylistServer.QueueEvent event) {
        // 播放列表更新了，通知更新视图
        switch (event.type) {
            // Type 0 reloads the list in place and type 1 opens the play screen; any other type is
            // ignored.
            case 0:
                // 歌曲添加类型
                refreshPlaylist();
                break;
            case 1:
                // 开始播放类型，启动播放Activity
                startActivity(new Intent(this, MtvPlayActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        // Reloading on every resume also covers queue changes made while the screen was stopped,
        // when events were not delivered here.
        super.onResume();
        // 刷新播放列表
        refreshPlaylist();
    }
}
