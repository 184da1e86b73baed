/*
 * Base screen for the song search pages. It sets a shared layout with a letter-and-digit keypad, a
 * playlist entry that shows the queued-song count (capped at 99, so 150 songs show as "99"), and
 * an anchor container into which subclasses inflate their own result views. Subclasses must call
 * initViews from onCreate after super.onCreate. It sets countView and executor, which onResume and
 * onDestroy then use. Subclasses override onSearchInput to react to a keyword.
 */
package com.torranex.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.mtv.adapter.GridAdapter;
import app.mtv.adapter.KeyAdapter;
import app.songdata.SongState;
import app.mtv.ui.BaseLocaleActivity;
import app.mtv.ui.KeypadItemClickListener;
import app.mtv.ui.PlaylistOpenClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MtvBaseSearchActivity extends BaseLocaleActivity {
    // 播放列表内歌曲计数
    public TextView countView;
    // 搜索关键字
    public String query = "";
    // 子页面布局的父容器
    public ViewGroup anchorGroup;
    // 执行线程池
    public ExecutorService executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定布局
        setContentView(R.layout.activity_mtv_base_search);
    }

    @Override
    public void onDestroy() {
        // executor is created only in initViews, so a subclass must have called initViews before
        // the activity is destroyed.
        super.onDestroy();
        // 停止线程池
        executor.shutdown();
    }

    @Override
    public void onResume() {
        // countView comes from initViews, so that must have run before the first resume. The count
        // is then refreshed every time the screen comes back to the front.
        super.onResume();
        // 更新播放列表歌曲计数
        updatePlaylistCount();
    }

    /**
     * 初始化子视图
     */
    public void initViews() {
        // 查找子页面布局的父容器
        anchorGroup = (ViewGroup) findViewById(R.id.vg_anchor);
        // 查找播放列表歌曲计数
        countView = (TextView) findViewById(R.id.tv_playlist_count);

        // 查找播放列表入口，并绑定点击监听器
        ((ViewGroup) findViewById(R.id.vg_playlist)).setOnClickListener(
                new PlaylistOpenClickListener(this));

        // 查找搜索关键字文本视图
        TextView keyView = (TextView) findViewById(R.id.tv_input);

        // 准备键盘数据
        List<Map<String, String>> keyList = new ArrayList<>();
        // 首个格子图标
        Map<String, String> map0 = new HashMap<>();
        // The keypad list starts with two icon cells holding 0 and 1, then 26 letters, then 10
        // digits, then two more icon cells, 40 entries in all. Icon cells use the key "icon" and
        // the others use "key".
        map0.put("icon", String.valueOf(0));
        keyList.add(map0);
        // 第二个格子图标
        Map<String, String> map1 = new HashMap<>();
        map1.put("icon", String.valueOf(1));
        keyList.add(map1);

        // 遍历 26 个大写字母
        for (int i = 'A'; i <= 'Z'; i++) {
            // The int loop variable walks the char codes from 'A' to 'Z' and is cast back to char,
            // so each pass adds one single-letter entry.
            Map<String, String> map = new HashMap<>();
            // 由整型获取对应的字符
            map.put("key", String.valueOf((char) i));
            // 添加至列表
            keyList.add(map);
        }

        // 遍历 0 至 9 的数字
        for (int i = 0; i <= 9; i++) {
            // Digits follow the letters, as "0" to "9".
            Map<String, String> map = new HashMap<>();
            map.put("key", String.valueOf(i));
            // 添加至列表
            keyList.add(map);
        }

        // 倒数第二个格子图标
        Map<String, String> mapEnd0 = new HashMap<>();
        // The closing pair of icon cells repeats the values 0 and 1 from the opening pair.
        mapEnd0.put("icon", String.valueOf(0));
        keyList.add(mapEnd0);
        // 最后一个格子图标
        Map<String, String> mapEnd1 = new HashMap<>();
        mapEnd1.put("icon", String.valueOf(1));
        keyList.add(mapEnd1);

        // 构造键盘适配器
        GridAdapter keyAdapter = new KeyAdapter(keyList, 5, 8);
        // 添加点击监听器
        keyAdapter.itemClickListener = new KeypadItemClickListener(this, keyList, keyView);
        // 查找并设置键盘
        ((RecyclerView) findViewById(R.id.rv_keyboard)).setAdapter(keyAdapter);

        // 创建可拓展线程池
        executor = Executors.newCachedThreadPool();
    }

    /**
     * 更新播放列表歌曲计数
     */
    public void updatePlaylistCount() {
        // 查询播放列表内歌曲总数
        int count = SongState.dbHelper.getPlaylistCount();
        // 若超过两位数，则截取至 99
        count = Math.min(count, 99);
        // 更新界面显示
        countView.setText(String.format(Locale.ENGLISH, "%d", count));
    }

    /**
     * Empty hook: the base class ignores the keyword, and each search subclass overrides it to run
     * a local query or to hand the keyword to a background task.
     */
    public void onSearchInput(String query) {
        // 交由子类实现
    }
}
