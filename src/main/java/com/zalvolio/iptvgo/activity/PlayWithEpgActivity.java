/*
 * Runs a full-screen TV player whose channel list, category header and EPG panel share one layout,
 * with a PlayerController picked from a stored decoder index. The chosen category's channels are
 * copied into the channels list that backs the adapter, and separate indexes track focus,
 * selection and playback in that list. Playback goes through DualClient, which returns a local
 * port that the player opens over HTTP; DualClient status codes come back through tellMessage. A
 * main-looper Handler, given to both the player and the adapter, handles their messages on the UI
 * thread. A one-thread scheduler drives the speed, clock and refresh tasks, and onCreate must call
 * initViews before loadDecodeConfig because the player is built with the handler and surface view
 * that initViews sets up.
 */
package com.zalvolio.iptvgo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.common.ui.ProgressView;
import com.zalvolio.iptvgo.R;

import app.player.AndroidMediaPlayer;
import app.player.ExoVideoPlayer;
import app.player.MpvPlayer;
import app.player.PlayerController;
import app.player.TrackInfo;
import app.player.VlcPlayer;

import app.task.BaseLocaleActivity;
import app.task.EpgLoadTask;
import app.task.FavoriteUploadTask;
import app.task.PlayEpgClickListener;
import app.task.PlayWithEpgClickListener;
import app.task.PlayWithEpgListenerA;
import app.task.PlayWithEpgListenerB;
import app.task.PlayWithEpgListenerC;
import app.task.PlayWithEpgRefreshTask;
import app.task.SystemUiVisibilityListener2;

import app.ui.list.ChannelListAdapter;

import app.playlist.Account;
import app.playlist.Category;
import app.playlist.Channel;
import app.playlist.Config;
import app.playlist.StreamSource;
import app.playlist.Store;

import dnet.DualClient;
import dnet.ITellMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 带EPG的播放页面
 * 
 * <p>功能特性：
 * <ul>
 *   <li>支持多种播放器内核
 *   <li>频道列表和EPG节目单显示
 *   <li>数字键换台和方向键换台
 *   <li>网络速度实时显示
 *   <li>双模运行状态显示
 *   <li>多音轨选择和记忆
 *   <li>密码保护频道
 * </ul>
 */
public class PlayWithEpgActivity extends BaseLocaleActivity implements ITellMessage {

    // ========== 常量 ==========
    public static final int placeholderIndex = 0;

    // ========== 频道数据 ==========
    public final List<Channel> channels = new ArrayList<>();
    /**
     * Stays set when loadCategory swaps the list, so it can point at a channel that is no longer
     * in channels.
     */
    public Channel currentChannel;              // 当前播放频道
    public Channel passwordChannel;             // 密码占位频道
    /**
     * -1 means no row in the current list is marked as playing; loadCategory resets it to -1.
     */
    public int currentIndex = -1;               // 当前播放频道索引
    /**
     * Index of the row with focus, which differs from currentIndex while the user browses the
     * list.
     */
    public int selectedIndex = -1;              // 选中频道索引
    /**
     * Index into Store.hiddenCategories, wrapped around at both ends by loadCategory.
     */
    public int categoryIndex = 0;               // 当前分类索引

    // ========== 播放器 ==========
    public PlayerController player;             // 播放器控制器
    /**
     * The first message 100 only sets this flag; every later 100 restarts playback.
     */
    public boolean playerStarted;               // 播放器是否已启动

    // ========== UI组件 ==========
    public ViewGroup epgPanel;                  // EPG面板
    public ViewGroup menuPanel;                 // 菜单面板
    public ViewGroup speedPanel;                // 网速面板
    public TextView categoryNameText;           // 分类名称
    public TextView channelNameText;            // 频道名称
    public TextView channelNumText;             // 频道号码
    public TextView epgChannelNameText;         // EPG频道名称
    public TextView epgFirstText;               // EPG第一行
    public TextView epgSecondText;              // EPG第二行
    public TextView speedText;                  // 网速文本
    public TextView timeText;                   // 时间文本
    public ProgressView progressView;           // 进度条
    public RecyclerView channelList;            // 频道列表
    public SurfaceView surfaceView;             // 视频播放视图
    public ChannelListAdapter channelAdapter;   // 频道列表适配器

    // ========== 定时任务 ==========
    public ScheduledExecutorService scheduler;
    public ScheduledFuture<?> speedTask;        // 网速更新任务
    public ScheduledFuture<?> clockTask;        // 时钟更新任务
    public ScheduledFuture<?> refreshTask;      // EPG刷新任务
    public ExecutorService executor;

    // ========== 状态变量 ==========
    public boolean menuHidden;                  // 菜单是否隐藏
    /**
     * A single flag for the whole activity, so one correct entry opens every hidden category until
     * the activity is recreated.
     */
    public boolean passwordUnlocked;            // 密码是否已解锁
    public Handler handler;
    public GestureDetector gestureDetector;
    public long lastRxBytes;                    // 上次接收字节数（用于计算网速）
    /**
     * Holds a 1-based channel number. It is -1 at start and 0 after switchChannel, and both values
     * make the next digit start a new number.
     */
    public int numberInput = -1;                // 数字输入缓冲（用于数字键换台）
    /**
     * Time of the last accepted Enter or centre press. It is reset to 0 on release, so a fresh
     * press is never debounced.
     */
    public long lastKeyTime = 0;                // 上次按键时间（防抖用）
    /**
     * Set by whichever of onBackPressed or onDestroy releases the player first, so the player is
     * released only once.
     */
    private boolean playerReleased;             // 播放器是否已释放

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When hideCr is true the plain layout is used. Otherwise the root view is switched to
        // immersive full screen, and a listener is attached to it for later visibility changes.
        if (Config.hideCr) {
            setContentView(R.layout.activity_play_with_epg);
        } else {
            View rootView = getLayoutInflater().inflate(R.layout.activity_play_with_epg, null);
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
            setContentView(rootView);
            rootView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener2(rootView));
        }
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run first, because it creates handler and finds surfaceView, and the player
        // constructors in loadDecodeConfig take both.
        initViews();
        loadDecodeConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending digit commits, name updates and player messages so none of them run after
        // teardown.
        handler.removeCallbacksAndMessages(null);
        // Skipped when onBackPressed has already stopped and released the player.
        if (!playerReleased) {
            stopPlayback();
            player.release();
            playerReleased = true;
        }
        // cancel(true) interrupts a task that is mid-run, and shutdown then lets the scheduler
        // thread end.
        executor.shutdown();
        speedTask.cancel(true);
        clockTask.cancel(true);
        refreshTask.cancel(true);
        scheduler.shutdown();
    }

    /**
     * 处理按键按下事件
     *
     * <p>按键映射：
     * <ul>
     *   <li>数字键0-9：换台
     *   <li>方向键：切换分类/调音/滚动频道列表
     * </ul>
     *
     * @param keyCode 按键码
     * @param event 按键事件
     * @return true表示已处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 数字键处理（主键盘0-9）
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key codes 0 to 9 are consecutive, so subtracting KEYCODE_0 gives the digit itself.
            appendDigit(keyCode - KeyEvent.KEYCODE_0);
            return true;
        }
        // 数字键处理（小键盘0-9）
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            appendDigit(keyCode - KeyEvent.KEYCODE_NUMPAD_0);
            return true;
        }
        // 左方向键：上一类频道分类/减小音量
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // With the menu open, left and right change the category. With the menu hidden they
            // change the volume, and releasing right also opens the track dialog in onKeyUp.
            if (!menuHidden) {
                loadCategory(-1);
            } else {
                // 减小音量
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }
        // 右方向键：下一类频道分类/增大音量
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (!menuHidden) {
                loadCategory(1);
            } else {
                // 增大音量
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }
        // 频道列表滚动处理
        if (!menuHidden) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // 向上滚动频道列表
                if (channelAdapter.getFocusOffset() < 1f) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) channelList.getLayoutManager();
                    Objects.requireNonNull(linearLayoutManager);
                    linearLayoutManager.scrollToPositionWithOffset(Math.max(selectedIndex - (int) (channelAdapter.getRatio() - 1), 0), 0);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // 向下滚动频道列表
                if (channelAdapter.getFocusOffset() >= (int) (channelAdapter.getRatio() - 1f)) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) channelList.getLayoutManager();
                    Objects.requireNonNull(linearLayoutManager);
                    linearLayoutManager.scrollToPositionWithOffset(selectedIndex, 0);
                    return true;
                }
            }
        }
        // Unhandled keys get default handling. This includes up and down while the menu is hidden,
        // whose channel change happens on key release in onKeyUp.
        return super.onKeyDown(keyCode, event);
    }


    public void onItemClick(int position) {
        onChannelClick(position);
    }

    public void onItemFocus(int position) {
        refreshItem(position);
    }

    public void onItemSelected(int position, boolean hasFocus) {
        setSelectedState(position, hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Action 0 is ACTION_DOWN.
            if (event.getAction() == 0) {
                long currentTime = System.currentTimeMillis();
                // Repeats within 200 ms of the last accepted press are swallowed, so holding the
                // key cannot fire several commits.
                if (currentTime - lastKeyTime < 200) {
                    return true;
                }
                lastKeyTime = currentTime;
                // A pending number is committed at once. hideNumberRunnable is cancelled so it
                // cannot switch a second time. For example, typing 1, 2 and then Enter selects
                // index 11.
                if (channelNumText.getVisibility() == View.VISIBLE) {
                    handler.removeCallbacks(hideNumberRunnable);
                    channelNumText.setVisibility(View.INVISIBLE);
                    switchChannel(numberInput - 1);
                    return true;
                }
                // With the menu hidden, the press only opens the menu. With the menu open, the
                // event goes on to super and reaches the focused row.
                if (menuHidden) {
                    setMenuVisible(true);
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                lastKeyTime = 0;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 处理按键释放事件
     *
     * <p>功能：
     * <ul>
     *   <li>MENU键：重置选中频道项状态
     *   <li>上下键：换台
     *   <li>右方向键：显示多音轨选择对话框
     * </ul>
     *
     * @param keyCode 按键码
     * @param event   按键事件
     * @return 是否已处理该事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // MENU键：重置选中频道项状态
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!menuHidden) {
                // Uses the same payload 0 that refreshItem uses for the focused row.
                channelAdapter.notifyItemChanged(selectedIndex, 0);
            }
            return true;
        }
        // 菜单隐藏时的方向键处理
        if (menuHidden) {
            // Up moves to currentIndex + 1 and down to currentIndex - 1. switchChannel ignores
            // moves past either end, so the list does not wrap.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // 上方向键：切换到下一个频道
                switchChannel(currentIndex + 1);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // 下方向键：切换到上一个频道
                switchChannel(currentIndex - 1);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // 左方向键：忽略
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // 右方向键：显示多音轨选择对话框
                showTrackDialog();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void saveTrackSettings() {
        // Writes only one file. Store.channelCounts goes to a file named aid4k under getFilesDir
        // as key,value pairs with a trailing comma, in map order; for example {u=1, v=2} becomes
        // "u,1,v,2,".
        Map<String, Map<String, Integer>> aidConfig = new HashMap<>();
        aidConfig.put("aid4k", Store.channelCounts);
        StringBuilder contentBuilder = new StringBuilder();
        for (Map.Entry<String, Map<String, Integer>> entry : aidConfig.entrySet()) {
            // Cleared for each entry so every file holds only its own map.
            contentBuilder.setLength(0);
            Map<String, Integer> channelCounts = entry.getValue();
            for (Map.Entry<String, Integer> channelEntry : channelCounts.entrySet()) {
                contentBuilder.append(channelEntry.getKey()).append(',').append(channelEntry.getValue())
                        .append(',');
            }
            contentBuilder.toString();
            AppUtils.writeText(contentBuilder.toString(), new File(getFilesDir(), entry.getKey()));
        }
    }

    public final void applyAudioTrack() {
        try {
            // Saved track choices are keyed by the URL of the channel's first stream.
            List<TrackInfo> audioTracks = player.getAudioTracks();
            if (audioTracks.isEmpty()) {
                return;
            }
            // A saved value that is not below the track count falls back to 0. For example, a
            // saved 3 with two tracks selects 0.
            int targetTrackIndex = 0;
            if (Store.channelCounts.containsKey(currentChannel.streams.get(0).url)) {
                Integer savedTrackIndex = Store.channelCounts.get(currentChannel.streams.get(0).url);
                int trackIndex = savedTrackIndex != null ? savedTrackIndex : 0;
                if (trackIndex < audioTracks.size()) {
                    targetTrackIndex = trackIndex;
                }
            } else if (!(player instanceof MpvPlayer)) {
                return;
            }
            player.setAudioTrack(targetTrackIndex);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    private void handleTrackSelection(int selectedButtonId, RadioGroup trackRadioGroup, View dialogView, @SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        // selectedButtonId is the button that was checked when the dialog was built. Only a
        // changed choice is stored, as the TrackInfo id held in the chosen button's tag.
        if (selectedButtonId != trackRadioGroup.getCheckedRadioButtonId()) {
            int trackId = ((TrackInfo) dialogView.findViewById(trackRadioGroup.getCheckedRadioButtonId()).getTag()).id;
            Store.channelCounts.put(currentChannel.streams.get(0).url, trackId);
        }
        if (selectedButtonId != trackRadioGroup.getCheckedRadioButtonId()) {
            // Builders 1 and 2, MpvPlayer and ExoVideoPlayer in createPlayer, switch the track in
            // place. The other players stop and restart the stream instead.
            if (Config.builderVersion == 1 || Config.builderVersion == 2) {
                applyAudioTrack();
            } else {
                stopPlayback();
                startPlayback();
            }
        }
    }


    private void setSelectedState(int position, boolean gainFocus) {
        // Focus loss is ignored, so selectedIndex keeps the last focused row.
        if (gainFocus) {
            selectedIndex = position;
            channelAdapter.setFocusedPosition(selectedIndex);
            // Guards against positions past the end of the list.
            if (selectedIndex < channels.size()) {
                updateEpg(channels.get(position));
            }
        }
    }

    /**
     * Shows a password input dialog for protected categories.
     */
    public final void showPasswordDialog() {
        View inputView = LayoutInflater.from(this).inflate(R.layout.layout_input_field, null);
        EditText passwordInput = inputView.findViewById(R.id.et_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint_input_password);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // Cancel has no listener, so it only closes the dialog.
        builder.setView(inputView)
                .setPositiveButton(R.string.ok, (dialog, which) -> verifyPassword(passwordInput, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void verifyPassword(EditText passwordInput, DialogInterface dialog, int which) {
        String inputText = passwordInput.getText().toString();
        // The input is compared with a fixed string. On a match, loadCategory(0) reloads the same
        // category, which now shows its real channels.
        if ((inputText).equals("666666")) {
            passwordUnlocked = true;
            loadCategory(0);
        } else {
            // After a wrong entry the placeholder row stays, so the user can click it and try
            // again.
            AppUtils.showToast(this, R.string.hint_wrong_input_password);
        }
    }

    private void showErrorAndExit(String message) {
        AppUtils.showToast(this, message);
        // Forcing menuHidden to false makes onBackPressed take its exit branch instead of opening
        // the menu.
        menuHidden = false;
        onBackPressed();
    }

    /**
     * Passing true sets N to 0.56 and O to 0.46, schedules scrollToCurrent 20 ms later and leaves
     * menuHidden false. Passing false sets both to 0 and leaves menuHidden true. menuHidden is therefore
     * always the negation of the last argument, and callers toggle with setMenuVisible(menuHidden).
     */
    public final void setMenuVisible(boolean visible) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) menuPanel.getLayoutParams();
        if (visible) {
            params.matchConstraintPercentWidth = 0.56f;
            menuPanel.setLayoutParams(params);
            ConstraintLayout.LayoutParams epgParams = (ConstraintLayout.LayoutParams) epgPanel.getLayoutParams();
            epgParams.matchConstraintPercentHeight = 0.46f;
            epgPanel.setLayoutParams(epgParams);
            // The scroll is posted rather than run here, so it happens on a later pass of the main
            // looper, 20 ms on.
            handler.postDelayed(() -> scrollToCurrent(), 20);
        } else {
            params.matchConstraintPercentWidth = 0f;
            menuPanel.setLayoutParams(params);
            ConstraintLayout.LayoutParams epgParams = (ConstraintLayout.LayoutParams) epgPanel.getLayoutParams();
            epgParams.matchConstraintPercentHeight = 0f;
            epgPanel.setLayoutParams(epgParams);
        }
        menuHidden = !visible;
    }

    private void scrollToCurrent() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) channelList.getLayoutManager();
        Objects.requireNonNull(linearLayoutManager);
        // currentIndex is -1 after a category change, so each use is clamped to 0 and the first
        // row gets focus and payload 3.
        linearLayoutManager.scrollToPositionWithOffset(Math.max(currentIndex, 0), 0);
        channelAdapter.setFocusedPosition(Math.max(currentIndex, 0));
        channelAdapter.notifyItemChanged(Math.max(currentIndex, 0), 3);
    }

    public final void loadDecodeConfig() {
        SharedPreferences sharedPreferences1 = getSharedPreferences("config", MODE_PRIVATE);
        // The index is stored as a string, so a non-numeric value makes parseInt throw.
        String value1 = sharedPreferences1.getString("decodeindex", "0");
        Config.builderVersion = Integer.parseInt(value1);
        // API Level < 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Config.builderVersion == 1) {
            Config.builderVersion = 0;
        }
        createPlayer(Config.builderVersion);
    }

    public final void createPlayer(int decodeType) {
        // Uses the same numbering as Config.builderVersion: 0 AndroidMediaPlayer, 1 MpvPlayer with
        // the files directory path, 2 ExoVideoPlayer, 3 VlcPlayer.
        if (decodeType == 0) {
            player = new AndroidMediaPlayer(surfaceView, handler);
        } else if (decodeType == 1) {
            player = new MpvPlayer(surfaceView, handler, getFilesDir().getAbsolutePath());
        } else if (decodeType == 2) {
            player = new ExoVideoPlayer(this, surfaceView, null, handler);
        } else if (decodeType == 3) {
            player = new VlcPlayer(this, surfaceView, null, handler);
        }
    }

    public final void startPlayback() {
        // Nothing plays until a channel has been switched to.
        if (currentChannel == null) {
            return;
        }

        // The panel is shown before the checks below, so it stays visible if startup stops early;
        // message 102 hides it again.
        speedPanel.setVisibility(View.VISIBLE);

        String sourceUrl = currentChannel.streams.get(0).url;
        // Every bit of the mask must be set in Config.fakeOption. If any is missing, a toast shows
        // the value and nothing is played.
        if ((Config.fakeOption & 0x0801f) != 0x0801F) {
            String codeStr = String.format(getString(R.string.hint_client_state_error), Config.fakeOption);
            AppUtils.showToast(this, codeStr);
            return;
        }

        // The activity passes itself as the ITellMessage target, so later client status codes
        // arrive in tellMessage.
        int port = DualClient.playbackStart(sourceUrl, 2115947647, this, 2);
        // A positive return is the local port. A value from 0 down to -999 shows the no-program
        // hint, and -1000 or lower shows the other hint, each followed by the code; for example -3
        // and -1002.
        if (port <= 0) {
            String errorMsg = port > -1000 ?
                (getString(R.string.hint_no_program) + port) :
                (getString(R.string.hint_master_or_option_error) + port);
            AppUtils.showToast(this, errorMsg);
            return;
        }

        // The player never opens sourceUrl directly; it reads the stream from the loopback port.
        String url = "http://127.0.0.1:" + port;
        player.setSource(url);
        player.start();
    }

    /**
     * 停止播放
     *
     * <p>停止播放器并结束双模客户端的回放。
     */
    public final void stopPlayback() {
        player.stop();
        DualClient.playbackStop();
    }

    /**
     * 初始化UI组件
     *
     * <p>设置视图引用、适配器、监听器和定时任务。
     */
    public final void initViews() {
        ImageView nextCategoryButton = findViewById(R.id.iv_next_category);
        ImageView preCategoryButton = findViewById(R.id.iv_pre_category);
        epgPanel = findViewById(R.id.panelEpg);
        menuPanel = findViewById(R.id.panelMenu);
        speedPanel = findViewById(R.id.panelSpeed);
        progressView = findViewById(R.id.progress_epg);
        channelList = findViewById(R.id.rv_channels);
        surfaceView = findViewById(R.id.surfaceView);
        categoryNameText = findViewById(R.id.tv_categoryName);
        channelNameText = findViewById(R.id.tv_channel_name);
        channelNumText = findViewById(R.id.tv_channel_num);
        epgChannelNameText = findViewById(R.id.tv_epg_channel_name);
        epgFirstText = findViewById(R.id.tv_epg_first);
        epgSecondText = findViewById(R.id.tv_epg_second);
        speedText = findViewById(R.id.tv_speed);
        timeText = findViewById(R.id.tv_time);

        // Stays hidden until startPlayback shows it.
        speedPanel.setVisibility(View.INVISIBLE);
        channelNumText.setVisibility(View.INVISIBLE);

        // The handler is bound to the main looper, so every case runs on the UI thread whichever
        // thread sends the message.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    // The first 100 only marks the player as started. Each later 100 reopens the
                    // stream through DualClient.
                    case 100:
                        if (playerStarted) {
                            startPlayback();
                        } else {
                            playerStarted = true;
                        }
                        break;
                    case 101:
                        stopPlayback();
                        break;
                    // Message 102 reapplies the saved track, resets the playback speed to 1,
                    // resumes playback and hides the panel that startPlayback showed.
                    case 102:
                        applyAudioTrack();
                        player.setSpeed(1);
                        player.resume();
                        speedPanel.setVisibility(View.INVISIBLE);
                        break;
                    // Message 1 carries a Channel in obj.
                    case 1:
                        playChannel((Channel) message.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        // 将初始化数据设置到channel_list控件
        channelAdapter = new ChannelListAdapter(channels, handler);
        channelAdapter.setClickListener(new PlayWithEpgListenerA(this));
        channelAdapter.setFocusListener(new PlayWithEpgListenerB(this));
        channelAdapter.setLongClickListener(new PlayWithEpgListenerC(this));
        channelList.setAdapter(channelAdapter);

        // 设置监听器
        preCategoryButton.setOnClickListener(new PlayEpgClickListener(this));
        nextCategoryButton.setOnClickListener(new PlayWithEpgClickListener(this));

        // The placeholder gets one empty StreamSource so code that reads streams.get(0), such as
        // updateEpg on focus, works on it too.
        passwordChannel = new Channel();
        passwordChannel.name = getString(R.string.hint_input_password);
        passwordChannel.streams.add(new StreamSource());

        // 加载第1个分类
        loadCategory(0);

        // 启动定时任务
        gestureDetector = new GestureDetector(this, new GestureListener());
        // Sets a baseline so the first speed sample covers only one interval.
        lastRxBytes = TrafficStats.getTotalRxBytes();
        // One thread runs all three tasks, so a slow task delays the others.
        scheduler = Executors.newScheduledThreadPool(1);
        speedTask = scheduler.scheduleAtFixedRate(this::updateSpeed, 0, 1, TimeUnit.SECONDS);
        clockTask = scheduler.scheduleAtFixedRate(this::updateClock, 0, 1, TimeUnit.MINUTES);
        // Runs EpgLoadTask.INSTANCE at once and then every 10 minutes.
        refreshTask = scheduler.scheduleAtFixedRate(EpgLoadTask.INSTANCE, 0, 10, TimeUnit.MINUTES);
        // A cached pool with no size limit; playChannel submits favourite uploads to it.
        executor = Executors.newCachedThreadPool();

        TextView dualStateTextView = findViewById(R.id.tv_dual_state);
        // Uses the same mask check as startPlayback. The label stays visible only when the check
        // fails, and then shows the value in hex.
        if ((Config.fakeOption & 0x0801F) != 0x0801F) {
            dualStateTextView.setText(String.format("State %x", Config.fakeOption));
        } else {
            dualStateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载指定分类的频道列表
     *
     * <p>从Store中获取频道数据并刷新UI。支持隐藏分类的密码保护。
     *
     * @param offset 分类索引偏移量（正数=下一分类，负数=上一分类）
     */
    public final void loadCategory(int offset) {
        // Resets currentIndex so no row is marked as playing, but currentChannel and the player
        // are left untouched.
        channels.clear();
        currentIndex = -1;
        channelAdapter.setSelectedPosition(-1);
        selectedIndex = 0;
        channelAdapter.setFocusedPosition(0);

        // 计算新的分类索引（循环）
        categoryIndex = (categoryIndex + offset + Store.hiddenCategories.size()) % Store.hiddenCategories.size();
        // Adding the size before the modulo keeps -1 from going negative. For example, index 0,
        // offset -1 and 5 categories give (0 - 1 + 5) % 5 = 4. An empty list makes the modulo
        // divide by zero, so at least one category is required.
        Category category = Store.hiddenCategories.get(categoryIndex);
        categoryNameText.setText(category.name);

        // 检查密码保护
        if (category.hidden && !passwordUnlocked) {
            // A locked hidden category shows only the placeholder row; clicking that row opens the
            // password dialog.
            channels.add(passwordChannel);
        } else {
            channels.addAll(category.channels);
        }

        channelAdapter.notifyDataSetChanged();
        // Scrolls back to the top of the new list.
        channelList.smoothScrollToPosition(0);
    }

    /**
     * 刷新指定位置的频道列表项
     *
     * @param position 频道位置
     */
    private void refreshItem(int position) {
        channelAdapter.notifyItemChanged(position, 0);
    }

    private void onChannelClick(int position) {
        Channel clickedChannel = channels.get(position);
        // Compared by identity with the single placeholder instance.
        if (clickedChannel == passwordChannel) {
            showPasswordDialog();
            return;
        }
        // Clicking the channel that is already playing just hides the menu.
        if (position == currentIndex) {
            setMenuVisible(false);
            return;
        }
        switchChannel(position);
    }

    public final void switchChannel(int position) {
        // Cleared before the range check, so even an ignored number empties the digit buffer.
        numberInput = 0;
        // Targets out of range are ignored, such as -1 from Down on the first channel or a typed
        // number past the end.
        if (position < 0 || position >= channels.size()) {
            return;
        }
        if (currentIndex != -1) {
            // The old row gets payload 2 and the new row payload 1.
            channelAdapter.notifyItemChanged(currentIndex, 2);
        }

        // Switch to the new channel
        currentIndex = position;
        channelAdapter.setSelectedPosition(currentIndex);
        channelAdapter.notifyItemChanged(currentIndex, 1);

        // Show the new channel
        currentChannel = channels.get(currentIndex);
        // Only the UI and the EPG change in this method; the stream is not opened here.
        showChannelName();
        updateEpg(currentChannel);
    }

    public final void showChannelName() {
        channelNameText.setText(currentChannel.name);
        // Removing the callback before posting it debounces rapid switches, so nameUpdater runs
        // once, 160 ms after the last switch.
        handler.removeCallbacks(nameUpdater);
        handler.postDelayed(nameUpdater, 160);
    }

    private void updateSpeed() {
        // Runs on the scheduler thread, so the text reaches the UI through EventBus as a type-1
        // event.
        try {
            // While the panel is hidden, lastRxBytes still advances, so the first sample after it
            // reappears covers one second.
            if (speedPanel.getVisibility() == View.INVISIBLE) {
                lastRxBytes = TrafficStats.getTotalRxBytes();
                return;
            }
            long currentRxBytes = TrafficStats.getTotalRxBytes();
            // The byte delta over one second is divided by 1000. For example, 2,500,000 bytes
            // gives 2500 KB/s, and integer division drops the remainder.
            String speed = (currentRxBytes - lastRxBytes) / 1000 + " KB/s";
            EventBus.getDefault().post(new MessageEvent(1, speed));
            lastRxBytes = currentRxBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateClock() {
        // The scheduler thread cannot touch views, so the update is passed to the UI thread.
        runOnUiThread(this::updateTime);
    }

    private void updateTime() {
        String time = Store.timeFormat.format(Calendar.getInstance().getTime());
        timeText.setText(time);
    }

    @Override
    public void tellMessage(int tellCode) {
        // Codes are ignored while the current time is less than 60 s past Config.expireTime, and
        // codes above 0xff are always ignored.
        if (System.currentTimeMillis() - Config.expireTime < 60_000L) {
            return;
        }
        if (tellCode > 0xff) {
            return;
        }
        String errorMessage = null;
        // Codes 4 and 103 give the offline hint, 102 the validation hint, and 100 and 101 the
        // no-program hint. Any other code shows nothing.
        if (tellCode == 4) {
            errorMessage = getString(R.string.hint_offline_error);
        } else if (tellCode == 102) {
            errorMessage = getString(R.string.hint_validation_error);
        } else if (tellCode == 103) {
            errorMessage = getString(R.string.hint_offline_error);
        } else if (tellCode == 100 || tellCode == 101) {
            errorMessage = getString(R.string.hint_no_program);
        }
        if (errorMessage != null) {
            String finalErrorMessage = errorMessage;
            // Posted to the UI thread because the toast and the exit touch views. The copy exists
            // because the lambda needs an effectively final variable.
            runOnUiThread(() -> showErrorAndExit(finalErrorMessage));
        }
    }

    /**
     * EVENT消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Delivered on the main thread, and only between onStart and onStop while the activity is
        // registered. Type 2 redraws every row, and other types are ignored.
        switch (event.type) {
            case 1:
                speedText.setText((String) (event.payload));
                break;
            case 2:
                channelAdapter.notifyDataSetChanged();
                break;
        }
    }

    public final void showTrackDialog() {
        // With no audio tracks, no dialog is shown.
        List<TrackInfo> audioTracks = player.getAudioTracks();
        if (audioTracks.isEmpty()) {
            return;
        }
        // Only for builder 0 is the saved track marked here, matched by TrackInfo.id, and the
        // first match wins.
        if (Config.builderVersion == 0) {
            if (Store.channelCounts.containsKey(currentChannel.streams.get(0).url)) {
                Integer trackId = Store.channelCounts.get(currentChannel.streams.get(0).url);
                int aid = trackId != null ? trackId : 0;
                for (TrackInfo track : audioTracks) {
                    if (track.id == aid) {
                        track.selected = "yes";
                        break;
                    }
                }
            }
        }
        for (TrackInfo track : audioTracks) {
            track.toString();
        }
        // 创建AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_tracks, null);

        dialogView.findViewById(R.id.tv_sub_track).setVisibility(View.GONE);
        dialogView.findViewById(R.id.vg_sub_track).setVisibility(View.GONE);
        TextView tvAudioTrack = dialogView.findViewById(R.id.tv_audio_track);
        RadioGroup audioRadioGroup = dialogView.findViewById(R.id.rg_audio_track);
        if (audioTracks.isEmpty()) {
            tvAudioTrack.setVisibility(View.INVISIBLE);
            audioRadioGroup.setVisibility(View.INVISIBLE);
        } else {
            // 音频RadioButton
            RadioButton[] audioRadioButton = new RadioButton[]{
                    dialogView.findViewById(R.id.rb_aid_one),
                    dialogView.findViewById(R.id.rb_aid_two),
                    dialogView.findViewById(R.id.rb_aid_three),
                    dialogView.findViewById(R.id.rb_aid_four)
            };
            // The first button is checked by default, and any track marked "yes" overrides it; if
            // several are marked, the last one wins. At most four tracks are offered, and unused
            // buttons are hidden.
            audioRadioGroup.check(audioRadioButton[0].getId());
            for (int i = 0; i < audioTracks.size() && i < 4; ++i) {
                TrackInfo track = audioTracks.get(i);
                audioRadioButton[i].setText(track.label);
                audioRadioButton[i].setTag(track);
                if (track.selected.equals("yes")) {
                    audioRadioGroup.check(audioRadioButton[i].getId());
                }
            }
            for (int i = audioTracks.size(); i < 4; ++i) {
                audioRadioButton[i].setVisibility(View.INVISIBLE);
            }
        }
        // Captured now so the OK handler can tell whether the user changed the choice.
        int checkedBoxId = audioRadioGroup.getCheckedRadioButtonId();

        // 设置对话框内容和确定/取消按钮
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> handleTrackSelection(checkedBoxId, audioRadioGroup, dialogView, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), null);

        // 显示对话框
        Dialog dialog = builder.create();
        // getWindow is available once create() has run, so the background is set before the dialog
        // is shown.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_bg_panel);
        dialog.show();
    }

    /**
     * Runnable to hide channel number view after delay.
     */
    public final Runnable hideNumberRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires 2 s after the last digit. The number is 1-based, so 12 selects index 11, and 0
            // gives -1, which switchChannel ignores.
            channelNumText.setVisibility(View.INVISIBLE);
            switchChannel(numberInput - 1);
        }
    };

    /**
     * 添加数字到输入缓冲区并更新显示
     *
     * <p>每次按键后重置隐藏延时，2秒后自动隐藏。
     *
     * @param digit 要添加的数字（0-9）
     */
    public final void appendDigit(int digit) {
        // Values from 0 to 99 take another digit, so numbers reach at most three digits; any other
        // value restarts. For example, 5, 3, 7 gives 537, and a fourth digit 2 restarts at 2.
        if (numberInput >= 0 && numberInput <= 99) {
            numberInput = numberInput * 10 + digit;  // 追加数字
        } else {
            numberInput = digit;                      // 重新开始
        }
        channelNumText.setText(String.valueOf(numberInput));
        channelNumText.setVisibility(View.VISIBLE);
        // Each digit restarts the 2 s timer, so the number commits only after typing pauses.
        handler.removeCallbacks(hideNumberRunnable);  // 移除旧的隐藏任务
        handler.postDelayed(hideNumberRunnable, 2000); // 2秒后重新隐藏
    }

    /**
     * Created once so showChannelName can remove and repost the same instance.
     */
    public final Runnable nameUpdater = new PlayWithEpgRefreshTask(this);

    public final void playChannel(Channel channel) {
        // Membership in Store is checked on the calling thread, and the upload itself runs on the
        // executor.
        boolean contains = Store.containsChannel(channel);
        executor.submit(new FavoriteUploadTask(contains, channel));
    }

    public final void updateEpg(Channel channel) {
        epgChannelNameText.setText(channel.name);

        Account account = null;
        // EPG data is an Account looked up by the first stream's epgUrl; Store.accounts may be
        // null, and then no lookup is made.
        if (Store.accounts != null) {
            account = Store.accounts.get(channel.streams.get(0).epgUrl);
        }
        if (account != null) {
            // An empty user means there is one entry. The first line shows name without its first
            // 11 characters, followed by host, and the progress bar resets to 0.
            if (TextUtils.isEmpty(account.user)) {
                epgFirstText.setText(String.format("%s    %s", account.name.substring(11), account.host));
                epgSecondText.setText("");
                progressView.setPercent(0);
                progressView.invalidate();
            } else {
                // substring(11) requires name and user to be at least 11 characters long.
                epgFirstText.setText(String.format("%s - %s    %s", account.name.substring(11),
                        account.user.substring(11), account.host));
                epgSecondText.setText(String.format("%s    %s", account.user.substring(11), account.password));
                try {
                    // name and user are parsed as start and end times. For example, a start of
                    // 10:00, an end of 11:00 and a current time of 10:30 give 1800 / 3600 = 0.5.
                    Date start = Store.dateTimeFormat.parse(account.name);
                    Date end = Store.dateTimeFormat.parse(account.user);
                    long duration = (end.getTime() - start.getTime()) / 1000;
                    // Config.expireTimestamp is added to the device clock before the elapsed time
                    // is measured.
                    long current = (System.currentTimeMillis() + Config.expireTimestamp) / 1000;
                    float percent = (float) (current - start.getTime() / 1000) / duration;
                    progressView.setPercent(percent);
                    progressView.invalidate();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            epgFirstText.setText(R.string.txt_no_title);
            epgSecondText.setText(R.string.txt_no_title);
        }
    }

    @Override
    public void onBackPressed() {
        // Back with the menu hidden only opens the menu; the activity exits only when back is
        // pressed with the menu open.
        if (menuHidden) {
            setMenuVisible(true);
        } else {

            // Track choices are saved before teardown, and playerReleased keeps onDestroy from
            // releasing the player again.
            saveTrackSettings();
        stopPlayback();
            player.release();
            playerReleased = true;
            try {
                // A 20 ms pause on the UI thread before finishing. If the pause is interrupted,
                // the interrupt status is restored.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            super.onBackPressed();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are not delivered while the activity is
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every touch goes to the detector, and returning false leaves the event unconsumed.
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    /**
     * Type 1 carries the speed String in payload; for type 2 onMessageEvent does not read the
     * payload.
     */
    public static class MessageEvent {
        public final Object payload;
        public final int type;

        public MessageEvent(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // A double tap opens the track dialog wherever it lands.
            showTrackDialog();
            return super.onDoubleTap(motionEvent);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // setMenuVisible(menuHidden) toggles: a hidden menu opens and an open menu closes.
            if (isInsideView(surfaceView, e)) {
                setMenuVisible(menuHidden);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only flings that start inside the surface view and below y = 50 count. Vertical wins
            // when |vy| >= |vx|: a downward move of more than 50 px goes to currentIndex + 1, and
            // an upward one to currentIndex - 1. Otherwise a rightward move of more than 50 px
            // raises the volume and a leftward one lowers it.
            if (isInsideView(surfaceView, e1)) {
                if (e1.getY() > 50) {
                    if (Math.abs(velocityY) >= Math.abs(velocityX)) {
                        if ((e2.getY() - e1.getY()) > 50) {
                            switchChannel(currentIndex + 1);
                        } else if ((e1.getY() - e2.getY()) > 50) {
                            switchChannel(currentIndex - 1);
                        }
                    } else if ((e2.getX() - e1.getX()) > 50) {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    } else if ((e1.getX() - e2.getX()) > 50) {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        public final boolean isInsideView(View view, MotionEvent motionEvent) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];
            // Strict comparisons exclude points on the edges. Event coordinates are compared with
            // the view's on-screen position.
            return motionEvent.getX() > viewX && motionEvent.getX() < viewX + view.getWidth()
                    && motionEvent.getY() > viewY && motionEvent.getY() < viewY + view.getHeight();

        }
    }

}
