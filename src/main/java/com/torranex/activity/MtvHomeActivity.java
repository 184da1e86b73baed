/*
 * Home screen of the song mode. It builds a four-entry main menu that opens the play, pinyin
 * search, singer search and QR-code screens. It also shows a list of recent song records, which is
 * reloaded from the database on every resume. onCreate starts a PlaylistServer on the device's
 * address and, when SongState.areas is still empty, loads the categories on a single background
 * thread; onDestroy stops both. While started, the activity listens on EventBus for queue events
 * and opens the play screen when songs are waiting or playback is forced.
 */
package com.torranex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.mtv.adapter.MainMenuAdapter;
import app.mtv.adapter.SongAdapter;
import app.vod.nav.IntentEntry;
import app.server.PlaylistServer;
import app.songdata.SongState;
import app.mtv.ui.BaseLocaleActivity;
import app.mtv.ui.MainMenuListener;
import app.mtv.ui.HomeTypeLoadTask;
import app.mtv.ui.MainMenuFocusListener;
import app.mtv.ui.RecordDeleteLongClickListener;
import app.mtv.ui.RecordItemClickListener;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;

public class MtvHomeActivity extends BaseLocaleActivity {

    public static final int MAIN_ENTRY_ID = 0;
    // 点歌记录列表数据源
    public final List<Map<String, String>> recordList = new ArrayList<>();
    // 点歌记录列表适配器
    public SongAdapter recordAdapter;
    // 点歌记录列表父视图
    public ViewGroup recordContainer;
    // 执行线程池
    public ExecutorService executor;
    // 网络服务器，需要在onCreate中初始化，并在关闭页面时关闭连接
    public PlaylistServer httpServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定布局
        setContentView(R.layout.activity_mtv_home);

        // The category load runs only when areas is empty, so executor stays null
        // otherwise and onDestroy checks for that.
        if (SongState.areas.isEmpty()) {
            // 标签数据为空，则创建单线程池执行分类读取任务
            executor = Executors.newSingleThreadExecutor();
            // HomeTypeLoadTask receives this activity and runs on the executor's single worker
            // thread, off the main thread.
            executor.submit(new HomeTypeLoadTask(this));
        }
        // 查找主要功能入口父视图
        RecyclerView entryView = (RecyclerView) findViewById(R.id.rv_entry);
        // 优先获取有线网卡的 IP 地址
        String ip = AppUtils.getIpAddress("eth0");
        // The address lookup tries eth0, then wlan0, then falls back to loopback, so a device with
        // both links uses its wired address.
        if (TextUtils.isEmpty(ip)) {
            // 获取无线网卡的 IP 地址
            ip = AppUtils.getIpAddress("wlan0");
        }

        if (TextUtils.isEmpty(ip)) {
            // IP 地址为空时，取本机回环地址
            ip = "127.0.0.1";
        }
        //创建网络传输服务
        httpServer = new PlaylistServer(ip, new File(this.getFilesDir(), "mtvroot").getAbsolutePath(), this.getFilesDir().getAbsolutePath());
        // ready becomes true only after start returns without an IOException. If start fails,
        // ready stays false and onDestroy skips stop for this server.
        if (!httpServer.ready) {
            try {
                // 尝试启动服务器
                httpServer.start(5000, false);
                // 标记为可用
                httpServer.ready = true;
            } catch (IOException e) {
                // 启动失败
                e.printStackTrace();
            }
        }
        // Each entry pairs an id, a title, an icon and the Intent to launch. Ids 0 to 3 follow the
        // order in which the entries are added: sing, pinyin, singer, QR code.
        List<IntentEntry> entryData = new ArrayList<>();

        // 开始演唱菜单选项标题
        String title0 = getString(R.string.txt_mtv_start_sing);
        // 创建启动播放 Activity 的 Intent
        Intent intent0 = new Intent(this, MtvPlayActivity.class);
        // 添加至菜单数据
        entryData.add(new IntentEntry(0, title0, R.drawable.mtv_entry_sing, intent0));

        // 拼音点歌菜单选项标题
        String title1 = getString(R.string.txt_mtv_pinyin);
        // 创建启动拼音搜索 Activity 的 Intent
        Intent intent1 = new Intent(this, MtvSearchAllActivity.class);
        // 添加至菜单数据
        entryData.add(new IntentEntry(1, title1, R.drawable.mtv_entry_pinyin, intent1));

        // 歌手点歌菜单选项标题
        String title2 = getString(R.string.txt_mtv_singer);
        // 创建启动歌手搜索的 Intent
        Intent intent2 = new Intent(this, MtvSearchSingerActivity.class);
        // 添加至菜单数据
        entryData.add(new IntentEntry(2, title2, R.drawable.mtv_entry_singer, intent2));

        // 扫码点歌菜单选项标题
        String title3 = getString(R.string.txt_mtv_qrcode);
        // 创建启动扫码点歌 Activity 的 Intent
        Intent intent3 = new Intent(this, MtvQRCodeActivity.class);
        // 添加至菜单数据
        entryData.add(new IntentEntry(3, title3, R.drawable.mtv_entry_qrcode, intent3));

        // 创建主菜单适配器
        MainMenuAdapter entryAdapter = new MainMenuAdapter(entryData, 4);
        // 设置点击监听器
        entryAdapter.menuClickListener = new MainMenuListener(this, entryData);
        // 设置焦点改变监听器
        entryAdapter.focusListener = new MainMenuFocusListener(entryAdapter);
        // 设置菜单列表
        entryView.setAdapter(entryAdapter);

        // 创建点歌记录列表适配器
        recordAdapter = new SongAdapter(recordList, true);
        // 设置点击监听器
        recordAdapter.clickListener = new RecordItemClickListener(this);
        // 设置长按监听器
        recordAdapter.longClickListener = new RecordDeleteLongClickListener(this);
        // 查找并设置点歌记录列表
        ((RecyclerView) findViewById(R.id.rv_record)).setAdapter(recordAdapter);

        // 查找点歌记录列表父视图
        recordContainer = (ViewGroup) findViewById(R.id.vg_record);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // 停止线程池
            executor.shutdown();
        }
        // stop runs only for a server whose start succeeded. Resetting ready afterwards records
        // that it is no longer running.
        if (httpServer != null) {
            // 关闭 HTTP 服务
            if (httpServer.ready) {
                httpServer.stop();
                // 标记为不可用
                httpServer.ready = false;
            }
        }
    }

    @Override
    public void onResume() {
        // Records are re-read on every resume, so songs picked on other screens show up here.
        // INVISIBLE hides an empty list but keeps its space in the layout, unlike GONE.
        super.onResume();
        // 清空列表数据源
        recordList.clear();
        // 查询最新点歌记录
        recordList.addAll(SongState.dbHelper.getRecords());
        // 同步适配器列表数据
        recordAdapter.notifyDataSetChanged();
        // 存在点歌记录时显示点歌记录列表，否则隐藏
        recordContainer.setVisibility(recordList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaylistServer.QueueEvent event) {
        // && binds tighter than ||, so the test is (type 0 and a non-empty playlist) or type 1. A
        // type 0 event with 0 queued songs opens nothing; type 1 always opens the play screen.
        if (event.type == 0 && SongState.dbHelper.getPlaylistCount() > 0 ||
                event.type == 1) {
            // 播放列表内仍有歌曲或强制播放时，开始播放
            startActivity(new Intent(MtvHomeActivity.this, MtvPlayActivity.class));
        }
    }

    @Override
    public void onStart() {
        // Registration in onStart and removal in onStop limit delivery to the time the screen is
        // started. ThreadMode.MAIN delivers on the main thread, so the handler may start an
        // activity directly.
        super.onStart();
        // 订阅EventBus统一的事件分发
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Queue events posted while the screen is stopped are not delivered to this activity.
        super.onStop();
        // 取消订阅EventBus统一的事件分发
        EventBus.getDefault().unregister(this);
    }

}
