/*
 * Plays live and catch-up TV full screen on one of four player classes, chosen from a saved
 * decoder index, fed from a local HTTP port that DualClient.playbackStart returns. Seek keys,
 * drags and flings first move only a timeline position (baseSecond plus currentSecond) drawn by
 * TimeShiftView; a touch release, a channel switch or a track change then calls restartPlayback,
 * which stops and restarts from that position. A main-looper Handler receives the players'
 * messages and runs the delayed tasks that hide panels, commit typed channel numbers and tell a
 * single OK press from a double one. Channel menus come from EpgCache; schedules are fetched on a
 * background executor and drawn only if the channel is still current. Per-channel audio and
 * subtitle choices live in two AppConfig maps, which are written to files on destroy.
 */
package com.zalvolio.iptvgo.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.media3.ui.SubtitleView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.ui.TimeShiftView;

import app.data.FilmBrief;
import app.http.HttpRequest;

import app.player.AndroidMediaPlayer;
import app.player.ExoVideoPlayer;
import app.player.MpvPlayer;
import app.player.PlayerController;
import app.player.TrackInfo;
import app.player.VlcPlayer;

import app.task.BaseLocaleActivity;
import app.task.TimeShiftCallback;
import app.iptv.core.task.TimeShiftDefaults;
import app.task.TimeShiftHideRunnable;
import app.task.TimeShiftListener;
import app.task.TimeShiftProgressListener;
import app.task.TimeShiftRefreshTask;
import app.task.TimeShiftSeekTask;
import app.task.TimeShiftTickTask;
import app.task.TimeShiftTitleUpdater;
import app.task.UiVisibilityListener;

import app.ui.list.EpgAdapter;
import app.ui.list.TabAdapter;

import app.data.AppConfig;
import com.zalvolio.iptvgo.coredata.Channel;
import app.data.ChannelInfo2;
import app.data.EpgCache;
import app.data.ProgramGuide;
import app.data.XmlParser;

import dnet.DualClient;
import dnet.ITellMessage;
import dnet.VideoClient;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements ITellMessage so that startPlayback can pass this activity to
 * DualClient.playbackStart; status codes then come back through tellMessage.
 */
public class TimeShiftPlayActivity extends BaseLocaleActivity implements ITellMessage {

    // 总控制面板
    public ViewGroup controlPanel;
    // 网速
    public ViewGroup speedPanel;
    public TextView tvBuffering, tvSpeed;
    /**
     * A single-thread scheduler that runs updateNetworkSpeed once a second off the main thread;
     * its result reaches the UI only through runOnUiThread.
     */
    public ScheduledExecutorService speedExecutor;
    public ScheduledFuture<?> speedFuture;
    /**
     * The TrafficStats total of received bytes at the previous sample; each sample shows the
     * difference from it as the speed.
     */
    public long lastRxBytes;
    // 控制面板布局中的时移进度条
    public TimeShiftView timeShiftView;
    /**
     * Reschedules itself every 3 s while keepControls is set or the player is paused, so the
     * control panel hides only once playback is running and untouched.
     */
    public final Runnable hideControlsTask = this::hideControlsIfIdle;
    // 为true时不自动隐藏控制面板
    public boolean keepControls;

    public ViewGroup menuPanel; // 菜单面板
    public TextView tvChannelNum; // 选台的台号
    /**
     * Posted 2 s after the last digit key so that several digits form one number before the
     * channel switches.
     */
    public final Runnable clearChannelNumTask = this::resetChannelNumber;

    public RecyclerView sortList, epgList;
    public TabAdapter sortAdapter;
    public EpgAdapter epgAdapter;
    /**
     * Parallel to EpgCache.channelInfos: position i in the tab list and position i in channelInfos
     * are the same group.
     */
    public final List<String> sortNames = new ArrayList<>();
    /**
     * -1 means no group chosen yet, so the first selectSortGroup call has no old tab to notify.
     */
    public int selectedSortIndex = -1;
    public final List<Channel> epgChannels = new ArrayList<>();
    public int epgSelectedIndex = -1;

    public TextView tvChannelName, tvDate, tvProgram;

    public ViewGroup infoPanel;
    public TextView tvChannel, tvPlayingProgram;
    public TextView tvSize, tvCode, tvAspect;
    public TextView tvCurrentProgram, tvNextProgram, tvTime, tvToday;

    public final Runnable hideInfoTask = new TimeShiftHideRunnable(this);

    /**
     * In live mode switchChannel sets this to the UTC midnight one day before now, so the drawn
     * timeline spans yesterday and today.
     */
    public long baseSecond;                // 播放日期从1970年1月1日0点到现在的秒数
    /**
     * Always relative to baseSecond; seekBy keeps it between 0 and the number of seconds from
     * baseSecond to now, capped at one or three days.
     */
    public long currentSecond;            // 当前播放进度的秒数，从0点开始算起
    public boolean touchSeeking;           // 触摸拖动时间轴，抬起时重新播放
    public long lastKeyTime = 0;           // 防止按键过快造成程序铆死
    public int pendingChannelNumber = -1; // 输入台号

    public GestureDetector gestureDetector;
    public final Runnable seekEndTask = new TimeShiftRefreshTask(this);
    /**
     * Grows by 20 on each repeated DOWN event, so the step itself grows: three DOWNs move 20, then
     * 40, then 60 s, 120 s in all, and a key release resets it to 0.
     */
    public long seekAccumulator;           // 左右键连续快进快退的累计步长(秒)
    /**
     * Counts OK-key releases in the 300 ms window that starts at the first release; handleOkPress
     * reads and then clears it.
     */
    public int okPressCount = 0;
    public final Runnable confirmSeekTask = this::handleOkPress;

    public final static int defaultValue = 0;
    public List<Channel> currentChannels;  // 当前分组下的所有频道
    public int currentIndex;               // 选中频道在分组下的序号
    public int playType;                   // 0-正常播放 1-重播
    public boolean isLive;                 // 是否正在直播播放
    public Channel currentChannel;     // 当前直播或重播的频道信息

    /**
     * Added to startSecond when pausePlayback and seekBy rebuild the position being played;
     * startPlayback sets it back to 0 on each start.
     */
    public long playOffset;
    /**
     * Epoch seconds minus AppConfig.timeZoneOffset at the point where the current playback began.
     */
    public long startSecond;
    /**
     * The start value passed to DualClient.playbackStart; in live mode it is always the fixed
     * 2115947647, otherwise it comes from the timeline.
     */
    public int playbackStartSecond;

    public Handler handler;                // 在UI线程中接收播放消息
    public int epgFocusIndex;
    public ExecutorService executor;       // 异步加载频道信息
    public Runnable speedTask;
    public PlayerController player;        // 播放器对象
    /**
     * Set by whichever of onBackPressed and onDestroy releases the player first, so the other does
     * not release it a second time.
     */
    private boolean playerReleased;

    public TimeShiftPlayActivity() {
        new HttpRequest();
    }

    /**
     * EventBus event whose payload onMessageEvent shows in tvProgram; that cast means the payload
     * must be a String.
     */
    public static class MessageEvent {
        public final Object payload;

        public MessageEvent(int wat, Object payloader) {
            payload = payloader;
        }
    }

    /**
     * The content view must be set before initPlayer, which looks up the surface views, and
     * initPlayer must run before initViews, because the live path of initViews reaches
     * showChannelInfo, which posts to the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Debug mode keeps the system bars; otherwise the root view asks for immersive full screen
        // with the status and navigation bars hidden.
        if (AppConfig.debugMode) {
            setContentView(R.layout.activity_time_shift_play);
        } else {
            View rootView = getLayoutInflater().inflate(R.layout.activity_time_shift_play, null);
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            setContentView(rootView);
            rootView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(rootView));
        }

        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initPlayer();
        initViews();
    }

    /**
     * Pending handler callbacks are dropped before the player is released, so delayed tasks such
     * as hideControlsTask cannot run against it after teardown. The current channel is then stored
     * as the latest one, which needs currentChannel to be set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();

        speedFuture.cancel(true);
        speedExecutor.shutdown();

        if (!playerReleased) {
            stopPlayback();
            player.release();
            playerReleased = true;
        }

        saveSelections();
        EpgCache.currentChannel = currentChannel;
        AppUtils.putString(this, "latestchannel", EpgCache.currentChannel.channelId);
    }

    /**
     * Creates the main-thread handler first, because each player constructor receives it and
     * reports through it, then builds the player the saved decoder index asks for and starts the
     * once-a-second speed sampler.
     */
    public final void initPlayer() {
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Player messages: 100 starts playback, 101 stops it, and 102 applies the saved
                // track choices, resets speed to 1.0, resumes and hides the buffering/speed panel.
                switch (msg.what) {
                    case 100:
                        startPlayback();
                        break;
                    case 101:
                        stopPlayback();
                        break;
                    case 102:
                        applyTrackSelectionToPlayer();
                        player.setSpeed(1.0F);
                        player.resume();
                        speedPanel.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };  // Handler
        // The preference is stored as a string and parsed here; a non-numeric value would throw
        // NumberFormatException. On API levels below 21, index 1 falls back to 0.
        AppConfig.decoderIndex = Integer.parseInt(getSharedPreferences("config", MODE_PRIVATE).getString("decodeindex", "0"));
        // 系统版本低于5.0时不使用mpv内核
        if (Build.VERSION.SDK_INT < 21 && AppConfig.decoderIndex == 1) AppConfig.decoderIndex = 0;
        //创建播放器
        switch (AppConfig.decoderIndex) {
            // Index 1 selects MpvPlayer, 2 ExoVideoPlayer and 3 VlcPlayer, and any other value
            // selects AndroidMediaPlayer; only the surface of the chosen player is made visible.
            case 1:
                SurfaceView surfaceView1 = findViewById(R.id.sv_mpv);
                surfaceView1.setVisibility(View.VISIBLE);
                player = new MpvPlayer(surfaceView1, handler, getFilesDir().getAbsolutePath());
                break;
            case 2:
                SurfaceView surfaceView2 = findViewById(R.id.sv_exo);
                surfaceView2.setVisibility(View.VISIBLE);
                SubtitleView subtitleView2 = findViewById(R.id.subtitle_exo);
                subtitleView2.setVisibility(View.VISIBLE);
                player = new ExoVideoPlayer(this, surfaceView2, subtitleView2, handler);
                break;
            case 3:
                SurfaceView surfaceView3 = findViewById(R.id.sv_vlc);
                surfaceView3.setVisibility(View.VISIBLE);
                SurfaceView subtitleView3 = findViewById(R.id.subtitle_vlc);
                subtitleView3.setVisibility(View.VISIBLE);
                player = new VlcPlayer(this, surfaceView3, subtitleView3, handler);
                break;
            default:
                SurfaceView surfaceView0 = findViewById(R.id.sv_system);
                surfaceView0.setVisibility(View.VISIBLE);
                player = new AndroidMediaPlayer(surfaceView0, handler);
                break;
        }
        //下面开始计算网速
        lastRxBytes = TrafficStats.getTotalRxBytes();
        // Takes the baseline byte count before the first sample so that sample measures only
        // traffic since creation; the first run has delay 0 and later runs follow every 1 s.
        speedExecutor = Executors.newScheduledThreadPool(1);
        speedFuture = speedExecutor.scheduleAtFixedRate(this::updateNetworkSpeed, 0, 1, TimeUnit.SECONDS);
        // Not started here: startPlayback and resumePlayback post it 1 s after they run, and
        // pausePlayback removes it.
        speedTask = new TimeShiftTickTask(this);
    }  // initPlayer


    /**
     * Binds every view, builds the group tabs and channel list from EpgCache, and then starts from
     * the intent extras: TYPE 0 picks a live channel by VIDEO_INDEX, and TYPE 1 sets up a replay
     * of a parcelled channel on a given DATE at CURRENT_SECOND.
     */
    public final void initViews() {
        timeShiftView = findViewById(R.id.timeShiftView);
        speedPanel = findViewById(R.id.panel_speed);
        tvBuffering = findViewById(R.id.tv_channel_buffering);
        tvSpeed = findViewById(R.id.tv_speed);
        controlPanel = findViewById(R.id.panel_control);
        // Control, info and menu panels all start hidden and are shown on demand.
        controlPanel.setVisibility(View.INVISIBLE);

        tvChannelName = findViewById(R.id.tv_channel_name);
        tvDate = findViewById(R.id.tv_date);
        tvProgram = findViewById(R.id.tv_program);
        infoPanel = findViewById(R.id.panel_info);
        infoPanel.setVisibility(View.INVISIBLE);
        tvChannel = findViewById(R.id.tv_channel);
        tvPlayingProgram = findViewById(R.id.tv_playing_program);
        tvSize = findViewById(R.id.tv_size);
        tvCode = findViewById(R.id.tv_code);
        tvAspect = findViewById(R.id.tv_aspect);
        tvCurrentProgram = findViewById(R.id.tv_program0);
        tvNextProgram = findViewById(R.id.tv_program1);
        tvTime = findViewById(R.id.tv_time);
        tvToday = findViewById(R.id.tv_today);

        menuPanel = findViewById(R.id.panel_menu);
        menuPanel.setVisibility(View.INVISIBLE);
        for (ChannelInfo2 channelInfo2 : EpgCache.channelInfos)
            sortNames.add(channelInfo2.logoUrl);
        sortAdapter = new TabAdapter(sortNames);
        sortAdapter.setOnTabClickListener(new TimeShiftProgressListener(this));
        // The post defers the group change until the focus change has finished dispatching,
        // instead of rebuilding the list inside the focus callback.
        sortAdapter.setOnTabFocusListener((position, hasFocus) -> {
            if (hasFocus)
                sortList.post(() -> selectSortGroup(position));
        });

        sortList = findViewById(R.id.rv_sort);
        sortList.setAdapter(sortAdapter);

        // Starts as the full channel list; resetChannelNumber sets it back to this full list, so
        // typed numbers always index every channel.
        currentChannels = EpgCache.channelList;
        epgAdapter = new EpgAdapter(epgChannels);
        epgAdapter.setClickListener(new TimeShiftCallback(this));
        epgAdapter.setFocusListener(new TimeShiftListener(this));

        epgList = findViewById(R.id.rv_epg);
        epgList.setAdapter(epgAdapter);

        tvChannelNum = findViewById(R.id.tv_channel_num);

        // Runs fetchChannelInfo off the main thread, since both of its paths block on the network.
        executor = Executors.newCachedThreadPool();// 网络回放影片解析

        Bundle extras = getIntent().getExtras();
        // Reads extras without a null check, so the launching intent must carry them with TYPE
        // set.
        playType = extras.getInt("TYPE");
        if (playType == 0) { // 0为正常播放,1为重播
            isLive = true;
            currentIndex = extras.getInt("VIDEO_INDEX", 0);
            // Passes false, so switchChannel updates the labels and begins fetching the schedule
            // but does not call restartPlayback.
            switchChannel(currentIndex, false);
        } else if (playType == 1) {
            isLive = false;
            currentChannel = extras.getParcelable("CHANNEL");
            tvChannelName.setText(currentChannel.videoName);
            // The logo cache is keyed by the channel's bitrate field, both here and in
            // showChannelInfo and switchChannel.
            Drawable drawable = EpgCache.logoCache.get(currentChannel.bitrate);
            tvChannelName.setCompoundDrawables(drawable, null, null, null);
            tvBuffering.setText(String.format("%s %s", currentChannel.index + 1, currentChannel.videoName));

            String date = extras.getString("DATE");
            tvDate.setText(date.substring(5));
            try {
                // getTime是毫秒 要转成秒
                Date parse = AppConfig.dateTimeFormat.parse(date + "00:00");
                assert parse != null;
                baseSecond = parse.getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentSecond = extras.getLong("CURRENT_SECOND");
            startSecond = playbackStartSecond = (int) (currentSecond - AppConfig.timeZoneOffset);
            FilmBrief filmBrief = (FilmBrief) extras.getSerializable("MAP_PLAYBACK");
            // The replay schedule arrives as a serialized FilmBrief and is turned into the map
            // form that setSchedule takes; the live path passes mode 2 instead of 3.
            Map mapData = filmBrief.toMap();
            timeShiftView.setSchedule(mapData, 3); // 3 表示回放影片列表
            timeShiftView.setIsLive(false);
            currentSecond -= baseSecond;
            timeShiftView.setBaseSecond(baseSecond);
            timeShiftView.setCurrentSecond(currentSecond);
            timeShiftView.invalidate();
        }

        gestureDetector = new GestureDetector(this, new GestureListener());
        TextView tvState = findViewById(R.id.tv_dual_state);
        int state = AppConfig.selectedPlaybackPosition;
        // The label appears only when at least one bit of the 0x801f mask is clear; for example
        // 0x801e shows "State 801e". startPlayback applies the same test and refuses to play.
        if ((state & 0x801f) != 0x801f)
            tvState.setText(String.format("State %x", state));
        else
            tvState.setVisibility(View.GONE);
    }

    /**
     * Runs on the executor thread. In autoPlay mode it swaps the URL's scheme and host for
     * AppConfig.timeShiftUrl and asks VideoClient for the data; otherwise it issues an HTTP
     * request whose callback is onChannelUrlResolved. Empty URLs and the literal string "null" are
     * ignored.
     */
    private void fetchChannelInfo(Channel channelInfo) {
        String url = channelInfo.url;
        if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) return;
        if (AppConfig.autoPlay) {
            int start = url.indexOf("/", 8);
            String staticUrl = AppConfig.timeShiftUrl + url.substring(start);
            String data = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                    staticUrl, AppConfig.userName, AppConfig.password, AppConfig.androidId,
                    AppConfig.supportedLanguages[AppConfig.languageIndex], 506);
            // A blocking call; replies starting with "-" or "+" are dropped before parsing.
            data = VideoClient.getStaticData(data);
            // These checks run after the slow call: a destroyed activity, or a channel change in
            // the meantime (compared by reference), discards the result so a late reply cannot
            // draw another channel's schedule.
            if (isDestroyed()) return;
            if (data.startsWith("-") || data.startsWith("+")) return;
            if (channelInfo != currentChannel) return;
            final Map map = XmlParser.parsePlaybackList(data);
            // The parse happens on the background thread, and only the view update is posted to
            // the UI thread; a null map leaves the timeline unchanged.
            if (map != null) runOnUiThread(() -> applyPlaybackMap(map));

        } else {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.url = url;
            httpRequest.setExecutor(TimeShiftDefaults.INSTANCE);
            httpRequest.setResponseCallback(response -> {
                onChannelUrlResolved(channelInfo, response);
            });
            httpRequest.execute();
        }
    }

    public final void loadChannelAsync(Channel channelInfo) {
        executor.submit(() -> fetchChannelInfo(channelInfo));
    }

    /**
     * Runs every second on speedExecutor. While the panel is hidden it only moves the baseline, so
     * the first visible reading covers one interval rather than all the hidden time. Exceptions
     * are caught because scheduleAtFixedRate stops all later runs once a task throws.
     */
    private void updateNetworkSpeed() {
        try {
            if (speedPanel.getVisibility() == View.INVISIBLE) {
                lastRxBytes = TrafficStats.getTotalRxBytes();
                return;
            }

            long currentRxBytes = TrafficStats.getTotalRxBytes();
            // Integer division into 1000-byte units over the one-second period; for example,
            // 12,345 bytes since the last sample shows "12 KB/s".
            long speed = (currentRxBytes - lastRxBytes) / 1000;
            String status = speed + " KB/s";
            lastRxBytes = currentRxBytes;
            runOnUiThread(new TimeShiftTitleUpdater(this, status));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The HTTP counterpart of the autoPlay path, with the same destroyed and stale-channel checks;
     * only a successful response with a body is parsed, and a failed read throws IOException to
     * the caller.
     */
    private void onChannelUrlResolved(Channel channelInfo, Response response) throws IOException {
        if (response.isSuccessful() && response.body() != null) {
            String data = response.body().string();
            if (isDestroyed()) return;
            if (channelInfo != currentChannel) return;
            final Map map = XmlParser.parsePlaybackList(data);
            if (map != null) runOnUiThread(() -> applyPlaybackMapOnUi(map));
        }
    }

    /**
     * Both schedule setters draw the fetched map in mode 2, the mode switchChannel also uses when
     * it clears the timeline.
     */
    private void applyPlaybackMap(Map map) {
        timeShiftView.setSchedule(map, 2);
        timeShiftView.invalidate();
    }

    private void applyPlaybackMapOnUi(Map map) {
        timeShiftView.setSchedule(map, 2);
        timeShiftView.invalidate();
    }

    /**
     * Called from the listener classes attached in initViews; despite its name it moves the
     * channel-list selection, not the group tabs.
     */
    public void onSortSelected(int position, boolean isSelected) {
        setEpgSelection(position, isSelected);
    }

    /**
     * Only a gain of selection is applied; a loss leaves the current selection and focus marks in
     * place.
     */
    private void setEpgSelection(int position, boolean isSelected) {
        if (isSelected) {
            epgSelectedIndex = position;
            epgAdapter.setSelectedPosition(position);
            epgAdapter.setFocusedPosition(position);
        }
    }

    /**
     * Fills the channel list for a group tab. Choosing the group that is already selected only
     * scrolls back to the playing channel, and only when it is the focus group. Otherwise the old
     * tab is notified with payload 2, the new one with payload 1, and the list is rebuilt.
     */
    public final void selectSortGroup(int position) {
        if (position < 0 || position > sortNames.size()) return;
        if (selectedSortIndex == position) {
            if (epgFocusIndex == selectedSortIndex) {
                RecyclerView.LayoutManager layoutManager = epgList.getLayoutManager();
                assert layoutManager != null;
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentIndex, 0);
                // The 40 ms delay lets the scroll be laid out before the row at currentIndex is
                // rebound with payload 3.
                epgList.postDelayed(this::scrollEpgToCurrent, 40);
            }
            return;
        } else {
            if (selectedSortIndex != -1) {
                sortAdapter.notifyItemChanged(selectedSortIndex, 2);
            }
            sortAdapter.notifyItemChanged(position, 1);
        }

        selectedSortIndex = position;
        sortAdapter.setSelectedPosition(position);

        // Clears the list selection before the contents change, so no stale position refers to the
        // new list.
        epgSelectedIndex = -1;
        epgAdapter.setSelectedPosition(epgSelectedIndex);
        epgChannels.clear();
        ChannelInfo2 channelInfo2 = EpgCache.channelInfos.get(position);
        // Group index -2 lists EpgCache.sortedChannels, -1 lists every channel, and any other
        // index looks the group up by name; requireNonNull throws if that name is not in
        // channelsByGroup.
        if (channelInfo2.index == -2) {
            epgChannels.addAll(EpgCache.sortedChannels);
        } else if (channelInfo2.index == -1) {
            epgChannels.addAll(EpgCache.channelList);
        } else {
            epgChannels.addAll(Objects.requireNonNull(EpgCache.channelsByGroup.get(channelInfo2.name)));
        }
        epgAdapter.notifyDataSetChanged();
        if (epgFocusIndex == selectedSortIndex) {
            RecyclerView.LayoutManager layoutManager = epgList.getLayoutManager();
            assert layoutManager != null;
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentIndex, 0);
            epgList.postDelayed(this::scrollEpgToSelected, 40);
        } else {
            // Groups other than the focus group open scrolled to their top.
            epgList.smoothScrollToPosition(0);
        }
    }

    /**
     * Rebinds the currentIndex row with payload 3; scrollEpgToSelected below does the same.
     */
    private void scrollEpgToCurrent() {
        epgAdapter.notifyItemChanged(currentIndex, 3);
    }

    private void scrollEpgToSelected() {
        epgAdapter.notifyItemChanged(currentIndex, 3);
    }

    /**
     * Works in layers. While the menu is hidden, OK releases feed the double-press check, and
     * left/right presses seek with a growing step. Then, for live play only, the menu handles
     * group and page navigation, while the bare player takes channel keys, digits, MENU and long
     * OK. Anything not consumed goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (menuPanel.getVisibility() != View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                final int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only the first release in a window schedules confirmSeekTask; further
                    // releases within 300 ms just raise the count that handleOkPress reads.
                    if (okPressCount == 0) {
                        handler.postDelayed(confirmSeekTask, 300);  // 等待判断是否连按
                    }
                    okPressCount++;
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Each release resets the step so the next press starts again at 20 s, and
                    // reposting seekEndTask means only the last release within 160 ms leaves it
                    // pending.
                    seekAccumulator = 0;
                    handler.removeCallbacks(seekEndTask);
                    handler.postDelayed(seekEndTask, 160);
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                final int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {           // 快进
                    // Seeks by the running total, so holding the key speeds up: the repeats move
                    // 20, 40, 60 s and so on.
                    seekAccumulator += 20L;
                    seekBy(seekAccumulator);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {     // 快退
                    seekAccumulator += 20L;
                    seekBy(-seekAccumulator);
                    return true;
                }
            }
        }

        // Replay (playType 1) skips this whole block, so apart from seeking and OK its keys go to
        // the default handling.
        if (playType == 0) {
            // 正常播放
            if (menuPanel.getVisibility() == View.VISIBLE) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    showControlPanel(false);
                    return true;
                }
                // Returning early when there are no groups also keeps the modulo arithmetic below
                // from dividing by zero.
                if (sortNames.isEmpty()) return super.dispatchKeyEvent(event);

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Ignores left/right repeats closer than 200 ms apart so the group list
                        // cannot be flooded with rebuilds.
                        if (System.currentTimeMillis() - lastKeyTime < 200)
                            return true;
                        lastKeyTime = System.currentTimeMillis();
                        // Wraps backwards: with 5 groups and group 0 selected, (0 + 5 - 1) % 5 = 4
                        // is notified with payload 3.
                        sortAdapter.notifyItemChanged((selectedSortIndex + sortNames.size() - 1) % sortNames.size(), 3);
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (System.currentTimeMillis() - lastKeyTime < 200)
                            return true;
                        lastKeyTime = System.currentTimeMillis();
                        // Wraps forwards: with 5 groups, group 4 moves to (4 + 1) % 5 = 0.
                        sortAdapter.notifyItemChanged((selectedSortIndex + 1) % sortNames.size(), 3);
                        return true;
                    } else if (epgList.findFocus() != null) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                            // Up from the first channel goes back to the selected group tab rather
                            // than leaving the list.
                            if (epgSelectedIndex == 0) {
                                sortAdapter.notifyItemChanged(selectedSortIndex, 3);
                                return true;
                            } else if (epgAdapter.getFocusOffset() < 1) {
                                // The code treats getRatio() as the number of rows on a page. With
                                // the focus on the top visible row, it scrolls so the selected row
                                // ends up last on the page: with a ratio of 8 and selected row 20,
                                // row 13 becomes the first row shown.
                                RecyclerView.LayoutManager layoutManager = epgList.getLayoutManager();
                                assert layoutManager != null;
                                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(Math.max(epgSelectedIndex - (int) (epgAdapter.getRatio() - 1),
                                        0), 0);
                                return true;
                            }
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (epgAdapter.getFocusOffset() >= (int) (epgAdapter.getRatio() - 1)) {
                                // With the focus on the last visible row, it scrolls so the
                                // selected row becomes the first one shown.
                                RecyclerView.LayoutManager layoutManager = epgList.getLayoutManager();
                                assert layoutManager != null;
                                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(epgSelectedIndex, 0);
                                return true;
                            }
                        }
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (epgList.findFocus() != null) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
                            RecyclerView.LayoutManager layoutManager = epgList.getLayoutManager();
                            assert layoutManager != null;
                            // Page down moves only when a whole page remains beyond the first
                            // visible row: with first row 10, a ratio of 8 and 30 channels, row 18
                            // goes to the top. Otherwise the key is consumed without moving.
                            int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                            if (first + epgAdapter.getRatio() < epgChannels.size()) {
                                layoutManager = epgList.getLayoutManager();
                                assert layoutManager != null;
                                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset((int) (first + epgAdapter.getRatio()), 0);
                                epgAdapter.notifyItemChanged(first + (int) epgAdapter.getRatio(), 3);
                            }
                            return true;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
                            RecyclerView.LayoutManager layoutManager = epgList.getLayoutManager();
                            assert layoutManager != null;
                            int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                            // Page up goes back one page and stops at 0: first row 5 with a ratio
                            // of 8 gives row 0, which also becomes the adapter's selected row.
                            int last = Math.max(first - (int) epgAdapter.getRatio(), 0);
                            epgAdapter.setSelectedPosition(last);
                            layoutManager = epgList.getLayoutManager();
                            assert layoutManager != null;
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(last, 0);
                            epgAdapter.notifyItemChanged(last, 3);
                            return true;
                        }
                    }
                }
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A repeat count above 1 means OK has been held through at least two
                    // auto-repeats, which opens the channel menu instead of acting as a press.
                    final int keyCode = event.getKeyCode();
                    // 长按确定键唤起EPG
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getRepeatCount() > 1) {
                        showControlPanel(true);
                        return true;
                    }
                    // 菜单键唤起EPG
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        showControlPanel(true);
                        return true;
                    }
                    // Top-row and keypad digits both go to the same channel-number input.
                    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                        inputChannelDigit(keyCode - KeyEvent.KEYCODE_0);
                        return true;
                    }
                    if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
                        inputChannelDigit(keyCode - KeyEvent.KEYCODE_NUMPAD_0);
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        // 下一个频道
                        switchChannel(currentIndex + 1, false);
                        // Channel keys switch without an immediate restart and then post
                        // seekEndTask after 160 ms, so a quick run of presses leaves only one
                        // pending.
                        handler.removeCallbacks(seekEndTask);
                        handler.postDelayed(seekEndTask, 160);
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // 上一个频道
                        switchChannel(currentIndex - 1, false);
                        handler.removeCallbacks(seekEndTask);
                        handler.postDelayed(seekEndTask, 160);
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
                        // Unlike showChannelInfo, this shows the info panel without scheduling
                        // hideInfoTask.
                        infoPanel.bringToFront();
                        infoPanel.setVisibility(View.VISIBLE);
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs 300 ms after the first OK release: two or more releases open the track dialog, and one
     * toggles pause and resume. The count is cleared afterwards so the next press starts a new
     * window.
     */
    private void handleOkPress() {
        if (okPressCount > 1) {
            // 连按确定键：选择音轨和字幕
            showTrackSelector();
        } else {
            // 普通短按确定键功能
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
        okPressCount = 0;
    }

    /**
     * Besides pausing, it fixes the shown position to what is playing. startSecond has the
     * time-zone offset taken off, so adding it back and subtracting baseSecond gives the timeline
     * offset: startSecond = B + 3600 - Z with playOffset 120 yields 3720. keepControls keeps the
     * panel on screen.
     */
    public final void pausePlayback() {
        player.pause();
        DualClient.playbackPause();
        keepControls = true;
        currentSecond = startSecond + playOffset + AppConfig.timeZoneOffset - baseSecond;
        timeShiftView.setCurrentSecond(currentSecond);
        if (menuPanel.getVisibility() == View.VISIBLE) {
            showControlPanel(false);
        }
        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.INVISIBLE);
        }
        controlPanel.bringToFront();
        controlPanel.setVisibility(View.VISIBLE);
        handler.removeCallbacks(speedTask);
    }

    public final void restartPlayback() {
        stopPlayback();
        // 直播时使用固定的起始值
        if (isLive) {
            // Live playback always requests the fixed start value; any other position is converted
            // back from the timeline. For example, baseSecond B with currentSecond 3720 becomes B
            // + 3720 - timeZoneOffset.
            playbackStartSecond = 2115947647;
        } else {
            playbackStartSecond = (int) (baseSecond + currentSecond - AppConfig.timeZoneOffset);
        }
        // The live startSecond is taken from the clock, including playbackOffset, so that
        // pausePlayback and seekBy can later rebuild the live position from it.
        startSecond = isLive ? (System.currentTimeMillis() + AppConfig.playbackOffset) / 1000 - AppConfig.timeZoneOffset : playbackStartSecond;
        startPlayback();
        keepControls = false;
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000);
    }

    /**
     * While the controls are held or playback is paused, it clears the hold and tries again in 3
     * s; it hides the control panel only when neither holds.
     */
    private void hideControlsIfIdle() {
        if (keepControls || !player.isPlaying()) {
            keepControls = false;
            handler.postDelayed(hideControlsTask, 3000);
            return;
        }
        controlPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows or hides menuPanel, not controlPanel. On show, the 160 ms delay lets the panel lay out
     * before the focus group's tab is rebound.
     */
    public final void showControlPanel(boolean visible) {
        if (visible) {
            menuPanel.bringToFront();
            menuPanel.setVisibility(View.VISIBLE);
            sortList.postDelayed(this::requestEpgFocus, 160);
        } else {
            menuPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void requestEpgFocus() {
        sortAdapter.notifyItemChanged(epgFocusIndex, 3);
    }

    /**
     * Commits the typed number as a 1-based position in the full channel list and switches at
     * once. switchChannel wraps the index: "12" becomes index 11, "0" becomes -1 and plays the
     * last channel, and a number past the end plays the first.
     */
    private void resetChannelNumber() {
        epgFocusIndex = 0;
        currentChannels = EpgCache.channelList;
        tvChannelNum.setVisibility(View.INVISIBLE);
        switchChannel(pendingChannelNumber - 1, true);
        pendingChannelNumber = -1;
    }

    /**
     * Lists up to 4 audio and up to 5 subtitle tracks as radio buttons and notes which buttons are
     * checked before the dialog opens; the OK button compares against that to see whether anything
     * changed. The dialog is skipped when the player reports no tracks.
     */
    public final void showTrackSelector() {
        List<TrackInfo> aidTrackList = player.getAudioTracks();
        List<TrackInfo> sidTrackList = player.getSubtitleTracks();
        if (aidTrackList.isEmpty() && sidTrackList.isEmpty()) return;
        // Only for decoder index 0: saved track ids for this channel mark the matching TrackInfo
        // as selected, so the dialog opens on the saved choice.
        if (AppConfig.decoderIndex == 0) {
            if (AppConfig.channelNumbers.containsKey(currentChannel.channelId)) {
                Integer current = AppConfig.channelNumbers.get(currentChannel.channelId);
                int track = current != null ? current : 0;
                for (TrackInfo trackInfo : aidTrackList) {
                    if (trackInfo.id == track) {
                        trackInfo.selected = "yes";
                        break;
                    }
                }
            }

            if (AppConfig.channelIndexes.containsKey(currentChannel.channelId)) {
                Integer current = AppConfig.channelIndexes.get(currentChannel.channelId);
                int track = current != null ? current : 0;
                for (TrackInfo trackInfo : sidTrackList) {
                    if (trackInfo.id == track) {
                        trackInfo.selected = "yes";
                        break;
                    }
                }
            }
        }

        for (TrackInfo trackInfo : aidTrackList) trackInfo.toString();
        for (TrackInfo trackInfo : sidTrackList) trackInfo.toString();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_tracks, null);
        TextView tv_audio_track = view.findViewById(R.id.tv_audio_track);
        RadioGroup rg_audio_track = view.findViewById(R.id.rg_audio_track);
        if (aidTrackList.isEmpty()) {
            tv_audio_track.setVisibility(View.INVISIBLE);
            rg_audio_track.setVisibility(View.INVISIBLE);
        } else {
            RadioButton rb_track1 = view.findViewById(R.id.rb_aid_one);
            RadioButton rb_track2 = view.findViewById(R.id.rb_aid_two);
            RadioButton rb_track3 = view.findViewById(R.id.rb_aid_three);
            RadioButton rb_track4 = view.findViewById(R.id.rb_aid_four);
            RadioButton[] rb_audio_tracks = new RadioButton[]{rb_track1, rb_track2, rb_track3, rb_track4};
            // The first audio button is the default; any track flagged "yes" overrides it, and if
            // several are flagged the last one wins.
            rg_audio_track.check(rb_track1.getId());
            for (int i = 0; i < aidTrackList.size() && i < 4; i++) {
                TrackInfo trackInfo = aidTrackList.get(i);
                rb_audio_tracks[i].setText(trackInfo.label);
                rb_audio_tracks[i].setTag(trackInfo);
                if (trackInfo.selected.equals("yes")) rg_audio_track.check(rb_audio_tracks[i].getId());
            }
            // Hides the buttons beyond the track count; with more than 4 tracks this loop does
            // nothing.
            for (int i = aidTrackList.size(); i < 4; i++) rb_audio_tracks[i].setVisibility(View.INVISIBLE);
        }

        TextView tv_sub_track = view.findViewById(R.id.tv_sub_track);
        RadioGroup rg_sub_track = view.findViewById(R.id.rg_sub_track);
        // Subtitle choices are never offered with decoder index 0.
        if (sidTrackList.isEmpty() || AppConfig.decoderIndex == 0) {
            tv_sub_track.setVisibility(View.INVISIBLE);
            rg_sub_track.setVisibility(View.INVISIBLE);
        } else {
            RadioButton rb_aid_none = view.findViewById(R.id.rb_sid_none);
            rg_sub_track.check(rb_aid_none.getId());
            RadioButton rb_zh0 = view.findViewById(R.id.rb_sid_one);
            RadioButton rb_zh1 = view.findViewById(R.id.rb_sid_two);
            RadioButton rb_zh2 = view.findViewById(R.id.rb_sid_three);
            RadioButton rb_zh3 = view.findViewById(R.id.rb_sid_four);
            RadioButton rb_zh4 = view.findViewById(R.id.rb_sid_five);

            RadioButton[] rb_sub_tracks = new RadioButton[]{rb_zh0, rb_zh1, rb_zh2, rb_zh3, rb_zh4};
            for (int i = 0; i < sidTrackList.size() && i < 5; i++) {
                TrackInfo trackInfo = sidTrackList.get(i);
                String title = trackInfo.label.toLowerCase();
                // Labels are matched by lower-case prefix, so "eng" shows the English string. A
                // label matching none of the prefixes is shown in lower case as it is.
                if (title.startsWith("zh") || title.startsWith("chi") || title.startsWith("cht")) {
                    rb_sub_tracks[i].setText(getString(R.string.cht));
                } else if (title.startsWith("chs")) {
                    rb_sub_tracks[i].setText(getString(R.string.chs));
                } else if (title.startsWith("en")) {
                    rb_sub_tracks[i].setText(getString(R.string.english));
                } else if (title.startsWith("ja")) {
                    rb_sub_tracks[i].setText(getString(R.string.japanese));
                } else if (title.startsWith("ko")) {
                    rb_sub_tracks[i].setText(getString(R.string.korean));
                } else {
                    rb_sub_tracks[i].setText(title);
                }
                rb_sub_tracks[i].setTag(trackInfo);
                // A subtitle is pre-checked only when this channel has a saved subtitle; otherwise
                // "none" stays checked.
                if (trackInfo.selected.equals("yes") && AppConfig.channelIndexes.containsKey(currentChannel.channelId)) {
                    rg_sub_track.check(rb_sub_tracks[i].getId());
                }
            }
            for (int i = sidTrackList.size(); i < 5; i++) rb_sub_tracks[i].setVisibility(View.INVISIBLE);
        }

        // Captured before the dialog is shown, so the OK handler can tell whether the user changed
        // either group.
        int checkedAidId = rg_audio_track.getCheckedRadioButtonId();
        int checkedSidId = rg_sub_track.getCheckedRadioButtonId();
        alertBuilder.setView(view);
        alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            applyTrackSelection(checkedAidId, rg_audio_track, view, checkedSidId, rg_sub_track, dialog, which);
        });

        // Cancel closes the dialog and changes nothing.
        alertBuilder.setNegativeButton(getString(R.string.cancel), null);
        alertBuilder.create().show();
    }

    /**
     * Saves changed choices per channel: the audio track id in channelNumbers, and the subtitle id
     * in channelIndexes, or removes the channel's subtitle entry when "none" is chosen. If
     * anything changed, decoders other than 1 and 2 restart playback, and decoders 1 and 2 apply
     * the tracks to the running player.
     */
    private void applyTrackSelection(int checkedAidId, RadioGroup rg_audio_track, View view, int checkedSidId, RadioGroup rg_sub_track, DialogInterface dialog, int which) {
        if (checkedAidId != rg_audio_track.getCheckedRadioButtonId()) {
            View radioButton = view.findViewById(rg_audio_track.getCheckedRadioButtonId());
            TrackInfo trackInfo = (TrackInfo) radioButton.getTag();
            int aid = trackInfo.id;
            AppConfig.channelNumbers.put(currentChannel.channelId, aid);
        }

        if (checkedSidId != rg_sub_track.getCheckedRadioButtonId()) {
            if (rg_sub_track.getCheckedRadioButtonId() == view.findViewById(R.id.rb_sid_none).getId()) {
                AppConfig.channelIndexes.remove(currentChannel.channelId);
            } else {
                View radioButton = view.findViewById(rg_sub_track.getCheckedRadioButtonId());
                TrackInfo trackInfo = (TrackInfo) radioButton.getTag();
                int sid = trackInfo.id;
                AppConfig.channelIndexes.put(currentChannel.channelId, sid);
            }
        }

        // 如果音轨或字幕有更改 则刷新播放
        if (checkedAidId != rg_audio_track.getCheckedRadioButtonId() ||
                checkedSidId != rg_sub_track.getCheckedRadioButtonId()) {

            if (AppConfig.decoderIndex != 1 && AppConfig.decoderIndex != 2) {
                restartPlayback();
                return;
            }
            // 已经播放 更换轨道
            applyTrackSelectionToPlayer();
        }
    }

    /**
     * Adds digits while the number is between 0 and 999, and otherwise starts over: 1, 2, 3, 4
     * gives 1234, and a fifth digit 5 restarts at 5. Each digit restarts the 2 s commit timer.
     */
    public final void inputChannelDigit(int digit) {
        if (pendingChannelNumber >= 0 && pendingChannelNumber <= 999) {
            pendingChannelNumber = pendingChannelNumber * 10 + digit;
        } else {
            pendingChannelNumber = digit;
        }
        tvChannelNum.setText(String.valueOf(pendingChannelNumber));
        tvChannelNum.bringToFront();
        tvChannelNum.setVisibility(View.VISIBLE);
        handler.removeCallbacks(clearChannelNumTask);
        handler.postDelayed(clearChannelNumTask, 2000);
    }

    /**
     * Fills the info panel for a channel and hides it after 5 s. Codec and aspect are chosen from
     * the bitrate text: "1920" shows h.265 16:9, "1280" shows h.264 16:9, and anything else h.264
     * 4:3, so bitrate must not be null.
     */
    @SuppressLint("SetTextI18n")
    public final void showChannelInfo(Channel channelInfo) {
        tvChannel.setText(channelInfo.videoName);
        Drawable drawable = EpgCache.logoCache.get(channelInfo.bitrate);
        tvChannel.setCompoundDrawables(null, drawable, null, null);

        String resolution = channelInfo.bitrate;
        tvSize.setText(resolution);

        if (resolution.contains("1920")) {
            tvCode.setText("h.265");
            tvAspect.setText("16:9");
        } else {
            boolean contains = resolution.contains("1280");
            if (!contains) {
                tvCode.setText("h.264");
                tvAspect.setText("4:3");
            } else {
                tvCode.setText("h.264");
                tvAspect.setText("16:9");
            }
        }

        // Program times are shown from their twelfth character on. A missing guide, or a missing
        // time or title, shows the no-EPG text instead.
        ProgramGuide programs = EpgCache.programGuide.get(channelInfo.epg);
        if (programs != null) {
            if (programs.firstTime == null || programs.firstTitle == null) {
                tvPlayingProgram.setText(R.string.txt_no_epg);
                tvCurrentProgram.setText(R.string.txt_no_epg);
            } else {
                tvPlayingProgram.setText(programs.firstTitle);
                tvCurrentProgram.setText(String.format("%s %s",
                                programs.firstTime.substring(11), programs.firstTitle));
            }
            if (programs.secondTime == null || programs.secondTitle == null)
                tvNextProgram.setText(R.string.txt_no_epg);
            else tvNextProgram.setText(String.format("%s %s",
                        programs.secondTime.substring(11), programs.secondTitle));
        } else {
            tvPlayingProgram.setText(R.string.txt_no_epg);
            tvCurrentProgram.setText(R.string.txt_no_epg);
            tvNextProgram.setText(R.string.txt_no_epg);
        }

        // The clock uses the same playbackOffset-adjusted time as the timeline; the weekday date
        // is then moved back by timeZoneOffset seconds.
        long millis = System.currentTimeMillis() + AppConfig.playbackOffset;
        Date date = new Date(millis);
        tvTime.setText(AppConfig.dateTimeFormat.format(date).substring(10));
        date.setTime(millis - AppConfig.timeZoneOffset * 1000L);

        int[] weekStringIds = new int[]{
                R.string.txt_week0, R.string.txt_week1, R.string.txt_week2, R.string.txt_week3,
                R.string.txt_week4, R.string.txt_week5, R.string.txt_week6
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes txt_week0 to txt_week6,
        // with txt_week0 used for Sunday.
        int wd = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (wd < 0) wd = 0;
        tvToday.setText(String.format(Locale.ENGLISH,"%d-%d-%d %s",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), getString(weekStringIds[wd])));
        infoPanel.bringToFront();
        infoPanel.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideInfoTask);
        handler.postDelayed(hideInfoTask, 5000);
    }

    /**
     * Every hint also leaves the player: after the toast it closes the menu and runs
     * onBackPressed, which stops and releases the player.
     */
    private void showHint(String message) {
        AppUtils.showToast(this, message);
        showControlPanel(false);
        onBackPressed();
    }

    public final void startPlayback() {
        speedPanel.setVisibility(View.VISIBLE);
        // Playback is refused with a toast when the client state misses any bit of the 0x801f
        // mask, the same test initViews uses for its state label.
        int start = playbackStartSecond;
        // 客户端状态不满足要求时提示错误
        if ((AppConfig.selectedPlaybackPosition & 0x801f) != 0x801f) {
            String error = String.format(getString(R.string.hint_client_state_error), AppConfig.selectedPlaybackPosition);
            AppUtils.showToast(this, error);
            return;
        }

        // A positive result is a local port to stream from. Results of -1000 or lower use one
        // message and other non-positive results another, both with the code appended; on failure
        // the speed panel stays visible.
        int port = DualClient.playbackStart(currentChannel.channelId, start, this, 0);
        if (port <= 0) {
            String error;
            if (port <= -1000) error = getString(R.string.hint_master_or_option_error) + port;
            else error = getString(R.string.hint_no_program) + port;
            AppUtils.showToast(this, error);
        } else {
            String url = "http://127.0.0.1:" + port;
            player.setSource(url);
            player.start();
            handler.removeCallbacks(speedTask);
            handler.postDelayed(speedTask, 1000);
            // Each new start measures the play offset from zero again.
            playOffset = 0;
        }
    }

    /**
     * Resumes the client side before the player, then restarts both the auto-hide timer and the 1
     * s speed task that pausePlayback removed.
     */
    public final void resumePlayback() {
        DualClient.playbackResume();
        player.resume();
        keepControls = false;
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000);
        handler.removeCallbacks(speedTask);
        handler.postDelayed(speedTask, 1000);
    }

    public final void stopPlayback() {
        player.stop();
        DualClient.playbackStop();
    }

    /**
     * Wraps the index into range, so -1 goes to the last channel and size goes to 0, and always
     * switches to live. It rebuilds the timeline, clears the old schedule, updates the labels and
     * the info panel, and starts loading the new schedule.
     */
    public final void switchChannel(int index, boolean isImmediate) {
        if (index < 0) {
            index = currentChannels.size() - 1;
        } else if (index >= currentChannels.size()) {
            index = 0;
        }
        isLive = true; // 切频道时设置为直播
        long millis = System.currentTimeMillis() + AppConfig.playbackOffset;
        startSecond = millis / 1000 - AppConfig.timeZoneOffset;
        // The timeline origin is the UTC midnight one day before now: for t = 1000*86400 + 3600,
        // currentSecond = 3600 + 86400 = 90000 and baseSecond = 999*86400, which lets seekBy go
        // back up to a day and a bit without going negative.
        baseSecond = millis / 1000;
        currentSecond = baseSecond % 86400;
        currentSecond += 86400;
        baseSecond -= currentSecond;
        String date = AppConfig.dateTimeFormat.format(new Date(millis)).substring(5, 10);
        tvDate.setText(date);

        playbackStartSecond = 2115947647;
        // The old channel's schedule is cleared at once; the new one is drawn only when
        // loadChannelAsync returns a result for this same channel.
        timeShiftView.setSchedule(null, 2);
        timeShiftView.setIsLive(true);
        timeShiftView.setBaseSecond(baseSecond);
        timeShiftView.setCurrentSecond(currentSecond);
        timeShiftView.invalidate();
        tvProgram.setText("");
        currentIndex = index;
        currentChannel = currentChannels.get(index);
        tvChannelName.setText(currentChannel.videoName);
        Drawable drawable = EpgCache.logoCache.get(currentChannel.bitrate);
        tvChannelName.setCompoundDrawables(drawable, null, null, null);
        tvBuffering.setText(String.format("%s %s", currentChannel.index + 1, currentChannel.videoName));
        // 展示当前播放频道信息
        showChannelInfo(currentChannel);

        // 立即切换时重新开始播放
        if (isImmediate) {
            // Only immediate switches restart here; the key path defers by posting seekEndTask
            // instead.
            restartPlayback();
        }

        // Runs after currentChannel is assigned, because the fetch drops any result whose channel
        // is no longer the current one.
        loadChannelAsync(currentChannel);
    }

    /**
     * Moves only the timeline position; it does not restart playback. If the control panel was
     * hidden, the position is first resynced from the playback clock, so the first step starts
     * from what is actually playing.
     */
    public final void seekBy(long seekLength) {
        if (menuPanel.getVisibility() == View.VISIBLE) {
            showControlPanel(false);
        }

        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.INVISIBLE);
        }

        if (controlPanel.getVisibility() != View.VISIBLE) {
            currentSecond = startSecond + playOffset + AppConfig.timeZoneOffset - baseSecond;
            controlPanel.bringToFront();
            controlPanel.setVisibility(View.VISIBLE);
        }

        long millis = System.currentTimeMillis() + AppConfig.playbackOffset;
        long now = millis / 1000;
        currentSecond += seekLength;
        if (currentSecond < 0) {
            currentSecond = 0;
        } else {
            // 正常播放最多回看3天，重播限1天
            int index = (playType == 0) ? 3 : 1;
            // The upper bound is the smaller of the allowed days and now: at 01:00 UTC in live
            // mode now - baseSecond = 90000, which is below 259200, so seeking +20 from 89990
            // stops at 90000.
            long fixMode = Math.min(86400 * index, now - baseSecond);
            if (currentSecond > fixMode) {
                currentSecond = fixMode; // seekLength为快进, 不能超越指定时间
            }
        }
        // Live means sitting exactly at now; any later drift of the clock makes the next seek
        // count as time-shifted.
        isLive = (currentSecond == now - baseSecond); // 是否为直播
        timeShiftView.setIsLive(isLive);
        timeShiftView.setCurrentSecond(currentSecond);
        timeShiftView.invalidate();
        // Shows the date of the position, converted back to milliseconds for Date.
        String date = AppConfig.dateTimeFormat.format(new Date((baseSecond + currentSecond) * 1000)).substring(5, 10);
        tvDate.setText(date);
    }

    public void showErrorCode(int code) {
        // Error display is posted to the UI thread, since tellMessage may be called off it.
        runOnUiThread(new TimeShiftSeekTask(this, code));
    }

    /**
     * Maps client codes to hints: 100 and 101 mean no program, 102 is a validation error, and 4
     * and 103 mean offline. The last two kinds are ignored during the first 60 s after
     * AppConfig.startTime. Any code above 255 also goes to showErrorCode, and other small codes
     * show nothing.
     */
    @Override
    public void tellMessage(int message) {
        String msg = null;
        switch (message) {
            case 100:
            case 101:
                msg = getString(R.string.hint_no_program);
                break;
            case 102:
                if (System.currentTimeMillis() - AppConfig.startTime < 60_000) return;
                msg = getString(R.string.hint_validation_error);
                break;
            case 4:
            case 103:
                if (System.currentTimeMillis() - AppConfig.startTime < 60_000) return;
                msg = getString(R.string.hint_offline_error);
                break;
        }
        String tmp = msg;
        if (tmp != null) {
            runOnUiThread(() -> showHint(tmp));
        }
        if (message > 255) showErrorCode(message);
    }

    /**
     * Gets its events from onTouchEvent; every action reaches the activity through
     * TimeShiftPlayActivity.this.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Long press opens the channel menu only during live playback.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (TimeShiftPlayActivity.this.playType == 0) {
                // 正常播放
                showControlPanel(true);
            }
        }

        /**
         * Double tap opens the same track dialog as a double OK press.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            TimeShiftPlayActivity.this.showTrackSelector();
            return false;
        }

        /**
         * Only for live playback, and only for mostly vertical flings of more than 60 px: a
         * downward fling plays the next channel and an upward one the previous, both with an
         * immediate restart.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (TimeShiftPlayActivity.this.playType == 0 &&
                    Math.abs(velocityY) >= Math.abs(velocityX)) {
                // 正常播放
                if (e2.getY() - e1.getY() > 60) {
                    TimeShiftPlayActivity.this.switchChannel(TimeShiftPlayActivity.this.currentIndex + 1, true);
                } else if (e1.getY() - e2.getY() > 60) {
                    TimeShiftPlayActivity.this.switchChannel(TimeShiftPlayActivity.this.currentIndex - 1, true);
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * Only horizontal drags count: the start must be below the top 50 px and more than 120 px
         * from either side, and the drag must have moved more than 10 px sideways, more than it
         * moved vertically.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 避开屏幕边缘，只处理水平拖动
            if (e1.getY() > 50 && e1.getX() > 120 && e1.getX() < getWindow().getDecorView().getWidth() - 120 &&
                    Math.abs(e2.getX() - e1.getX()) > 10 && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                TimeShiftPlayActivity.this.keepControls = true;
                TimeShiftPlayActivity.this.touchSeeking = true;
                // distanceX is the previous x minus the current x, so dragging left seeks forward.
                // Each step becomes distanceX / pixelsPerSecond whole seconds, so a step under one
                // second of pixels moves nothing.
                long seekLength = (long) (distanceX / TimeShiftView.pixelsPerSecond);  // distanceX控制着进度条的快进或快退
                TimeShiftPlayActivity.this.seekBy(seekLength);
            }
            return false;
        }

        /**
         * A tap closes the menu when it is open, and otherwise toggles pause and resume.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (TimeShiftPlayActivity.this.menuPanel.getVisibility() == View.VISIBLE) {
                TimeShiftPlayActivity.this.showControlPanel(false);
            } else if (TimeShiftPlayActivity.this.player.isPlaying()) {
                TimeShiftPlayActivity.this.pausePlayback();
            } else {
                TimeShiftPlayActivity.this.resumePlayback();
            }
            return false;
        }
    }

    /**
     * Registers with EventBus only while started, so onMessageEvent receives events between
     * onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A new touch clears the drag flag, and a release after a timeline drag restarts playback from
     * the dragged position. Every event still reaches the gesture detector, and false is returned
     * in all cases.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            touchSeeking = false;
        } else if (action == MotionEvent.ACTION_UP && touchSeeking) {
            // 拖动时间轴结束后从新位置播放
            restartPlayback();
        }
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Delivered on the main thread; a payload that is not a String throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        tvProgram.setText((String) event.payload);
    }


    /**
     * Back first closes an open menu. Otherwise, live playback returns the channel's index to the
     * caller, and the player is stopped and released and marked released, so onDestroy skips that
     * step. The 20 ms sleep blocks the main thread, and an interrupt is passed on by restoring the
     * flag.
     */
    @Override
    public void onBackPressed() {
        if (menuPanel.getVisibility() == View.VISIBLE) {
            showControlPanel(false);
            return;
        }

        if (playType == 0) {
            Intent intent = new Intent();
            intent.putExtra("VIDEO_INDEX", currentChannel.index);
            setResult(RESULT_OK, intent);
        }

        stopPlayback();
        player.release();
        playerReleased = true;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        super.onBackPressed();
    }

    /**
     * Called from handler message 102 and after a track change on decoders 1 and 2. A saved audio
     * value past the end of the list falls back to 0; with no saved audio only MpvPlayer is set to
     * 0. A missing or out-of-range subtitle value passes -1. Exceptions are printed and swallowed.
     */
    public final void applyTrackSelectionToPlayer() {
        try {
            List<TrackInfo> aidTrackList = player.getAudioTracks();
            List<TrackInfo> sidTrackList = player.getSubtitleTracks();
            if (aidTrackList.isEmpty() && sidTrackList.isEmpty()) return;

            if (AppConfig.channelNumbers.containsKey(currentChannel.channelId)) {
                Integer current = AppConfig.channelNumbers.get(currentChannel.channelId);
                int track = current != null ? current : 0;
                if (track >= aidTrackList.size()) track = 0;
                player.setAudioTrack(track);
            } else if (player instanceof MpvPlayer) {
                player.setAudioTrack(0);
            }

            if (AppConfig.channelIndexes.containsKey(currentChannel.channelId)) {
                Integer current = AppConfig.channelIndexes.get(currentChannel.channelId);
                int track = current != null ? current : -1;
                if (track >= sidTrackList.size()) track = -1;
                player.setSubtitleTrack(track);
            } else {
                player.setSubtitleTrack(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the audio map to the file "aid" and the subtitle map to "sid" in the app's files
     * directory, each as "key,value," pairs joined together: {"ch7": 2} becomes "ch7,2,", and an
     * empty map writes an empty file.
     */
    public final void saveSelections() {
        Map<String, Object> all = new HashMap<>();
        all.put("aid", AppConfig.channelNumbers);
        all.put("sid", AppConfig.channelIndexes);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry1 : all.entrySet()) {
            // The builder is shared by both maps, so it is emptied before each one.
            sb.setLength(0);
            Object se = entry1.getValue();
            @SuppressWarnings("unchecked")
            Map<String, Integer> map = (Map<String, Integer>) se;
            for (Map.Entry<String, Integer> entry2 : map.entrySet()) {
                sb.append(entry2.getKey()).append(',').append(entry2.getValue()).append(',');
            }
            sb.toString();
            AppUtils.writeText(sb.toString(), new File(getFilesDir(), entry1.getKey()));
        }
    }

}
