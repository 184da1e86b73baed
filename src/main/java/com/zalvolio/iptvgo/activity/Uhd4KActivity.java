/*
 * Runs a full-screen channel player. It builds one of four playback backends from a saved decoder
 * index, asks VideoClient to start a channel, and plays the returned local port over HTTP. Remote
 * keys, touch gestures and a collapsible channel-list and EPG menu all lead to switchChannel,
 * which updates the EPG text and progress, can restart playback, and queues a background task for
 * the program list. A one-second scheduled task and a main-looper handler take the activity itself
 * and work through its public fields. On destroy the player is released at most once, and the
 * per-channel audio and subtitle choices are written to files.
 */
package com.zalvolio.iptvgo.activity;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.SubtitleView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.Channel;
import app.data.EpgCache;
import app.data.ProgramGuide;
import app.player.AndroidMediaPlayer;
import app.player.ExoVideoPlayer;
import app.player.MpvPlayer;
import app.player.PlayerController;
import app.player.TrackInfo;
import app.player.VlcPlayer;
import app.task.BaseLocaleActivity;
import app.task.FinishWithMessageTask;
import app.task.ResetPlayTask;
import app.task.SystemUiVisibilityListener;
import app.task.TrafficSpeedTask;
import app.task.Uhd4KCallback;
import app.task.Uhd4KDialogClickListener;
import app.task.Uhd4KDialogTask;
import app.task.Uhd4KHandler;
import app.task.Uhd4KListener;
import app.task.Uhd4KRefreshRunnable;
import app.task.Uhd4KScrollTask;
import app.task.Uhd4KSelectRunnable;
import app.text.TextHelper;
import app.ui.list.ChannelAdapter;
import app.ui.list.TextGridAdapter;
import app.util.AppUtils;

import androidx.appcompat.app.AlertDialog;

import com.common.ui.ProgressView;
import com.zalvolio.iptvgo.R;

import dnet.ITellMessage;
import dnet.VideoClient;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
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

/**
 * Implements ITellMessage so that startPlayback can pass the activity to
 * VideoClient.playbackStart, which then delivers status codes to tellMessage.
 */
public class Uhd4KActivity extends BaseLocaleActivity implements ITellMessage {

    public static final int DEFAULT_INDEX = 0;

    public SurfaceView surfaceView;
    public PlayerController player;
    /**
     * Set wherever the player is released, so that onDestroy skips a second stop and release after
     * the back-key path has already done them.
     */
    private boolean playerReleased;

    public ScheduledExecutorService scheduler;
    public ScheduledFuture<?> speedTask;
    /**
     * Seeded with the device-wide received byte count just before TrafficSpeedTask is scheduled.
     */
    public long lastRxBytes;

    public ViewGroup speedPanel;
    public TextView bufferingText;
    public TextView speedText;
    public TextView channelNumberText;

    public ViewGroup menuPanel;
    public ViewGroup epgPanel;
    public TextView channelNameText;
    public TextView epgCurrentText;
    public TextView epgNextText;
    public ProgressView epgProgress;
    public RecyclerView epgRecycler;

    public RecyclerView channelRecycler;
    public ChannelAdapter channelAdapter;
    public final List<String> epgItems = new ArrayList<>();
    public TextGridAdapter epgAdapter;

    public ExecutorService executor;

    /**
     * Refers to the same list object as EpgCache.groupList rather than a copy, so the adapter and
     * the index wrapping in switchChannel see whatever that list holds.
     */
    public final List<Channel> channels = EpgCache.groupList;
    public Handler mainHandler;
    public GestureDetector gestureDetector;
    public ImageView backgroundImage;

    /**
     * -1 means no channel has been chosen yet. switchChannel wraps the index, so an up key from
     * here lands on index 0 and a down key (-2) wraps to the last channel.
     */
    public int currentIndex = -1;
    public Channel currentChannel;
    public int currentChannelId;
    /**
     * Anchor position for the manual channel-list scrolling in dispatchKeyEvent. It stays -1 until
     * assigned.
     */
    public int epgScrollPosition = -1;

    /**
     * Number typed on the remote so far, or -1 when no digit is pending.
     */
    public int pendingChannelNumber = -1;
    /**
     * True while the menu and EPG panels are collapsed to zero size. Keys and back then act on the
     * player instead of on the list.
     */
    public boolean panelsHidden;

    /**
     * Reposted 160 ms after each up/down zap, so a burst of quick presses leads to a single run
     * after the last one.
     */
    public final Runnable clearSwitchHintRunnable = new Uhd4KRefreshRunnable(this);
    public Runnable clearChannelNumberRunnable;

    public Uhd4KActivity() {
        new app.http.HttpRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In debug mode the layout is set directly and no immersive flags are applied, so the
        // system bars stay visible.
        if (AppConfig.debugMode) {
            setContentView(R.layout.activity_uhd4k);
        } else {
            View decorView = getLayoutInflater().inflate(R.layout.activity_uhd4k, null);
            // Hides the status and navigation bars in immersive mode before the view is attached.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            setContentView(decorView);
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(decorView));
        }

        // Keeps the display awake for the life of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs on the main looper. Every backend receives this handler, so their messages and the
        // posted runnables below run on the UI thread.
        mainHandler = new Uhd4KHandler(this, getMainLooper());

        // The index is stored as a string, with "0" (the system player) as the default. A
        // non-numeric value makes parseInt throw and aborts onCreate.
        String decodeindex = getSharedPreferences("config", Context.MODE_PRIVATE).getString("decodeindex", "0");
        AppConfig.decoderIndex = Integer.parseInt(decodeindex);
        // Below Lollipop, index 1 (MPV) is forced back to 0, the system player.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && AppConfig.decoderIndex == 1) {
            AppConfig.decoderIndex = 0;
        }

        // 初始化播放器
        // Each backend renders into its own SurfaceView from the layout, and only the chosen one
        // is made visible.
        switch (AppConfig.decoderIndex) {
            case 1:
                surfaceView = findViewById(R.id.sv_mpv);
                surfaceView.setVisibility(View.VISIBLE);
                // 创建MPV播放器
                player = new MpvPlayer(surfaceView, mainHandler, getFilesDir().getAbsolutePath());
                break;
            case 2:
                surfaceView = findViewById(R.id.sv_exo);
                surfaceView.setVisibility(View.VISIBLE);
                SubtitleView subtitleViewExo = findViewById(R.id.subtitle_exo);
                subtitleViewExo.setVisibility(View.VISIBLE);
                // 创建ExoPlayer
                player = new ExoVideoPlayer(this, surfaceView, subtitleViewExo, mainHandler);
                break;
            case 3:
                surfaceView = findViewById(R.id.sv_vlc);
                surfaceView.setVisibility(View.VISIBLE);
                SurfaceView subtitleViewVlc = findViewById(R.id.subtitle_vlc);
                subtitleViewVlc.setVisibility(View.VISIBLE);
                // 创建VLC播放器
                player = new VlcPlayer(this, surfaceView, subtitleViewVlc, mainHandler);
                break;
            // Any index other than 1 to 3, for example 0 or 7, uses the platform media player.
            default:
                surfaceView = findViewById(R.id.sv_system);
                surfaceView.setVisibility(View.VISIBLE);
                // 创建系统播放器
                player = new AndroidMediaPlayer(surfaceView, mainHandler);
                break;
        }

        // 初始化网速显示
        lastRxBytes = TrafficStats.getTotalRxBytes();
        // A single thread, so speed samples never overlap one another.
        scheduler = Executors.newScheduledThreadPool(1);
        // Starts immediately and repeats every second off the UI thread. onDestroy cancels it.
        speedTask = scheduler.scheduleAtFixedRate(new TrafficSpeedTask(this), 0, 1, TimeUnit.SECONDS);
        speedPanel = findViewById(R.id.panel_speed);
        bufferingText = findViewById(R.id.tv_channel_buffering);
        speedText = findViewById(R.id.tv_speed);
        // Stays hidden until startPlayback shows it.
        speedPanel.setVisibility(View.INVISIBLE);

        // 初始化显示
        menuPanel = findViewById(R.id.panel_menu);
        epgPanel = findViewById(R.id.panel_epg);
        channelNameText = findViewById(R.id.tv_channel_name);
        epgCurrentText = findViewById(R.id.tv_epg_current);
        epgNextText = findViewById(R.id.tv_epg_next);
        epgProgress = findViewById(R.id.progress_epg);
        epgAdapter = new TextGridAdapter(epgItems, 2);
        epgRecycler = findViewById(R.id.rv_epg);
        epgRecycler.setAdapter(epgAdapter);
        // The EPG list is kept out of focus. switchChannel sets this again each time it clears the
        // list.
        epgRecycler.setFocusable(false);
        // Runs the per-channel Uhd4KDialogTask submitted by switchChannel.
        executor = Executors.newCachedThreadPool();

        channelNumberText = findViewById(R.id.tv_channel_num);
        channelNumberText.setVisibility(View.INVISIBLE);
        // Posted two seconds after the last typed digit by appendChannelDigit.
        clearChannelNumberRunnable = new ResetPlayTask(this);

        channelAdapter = new ChannelAdapter(channels);
        channelAdapter.clickListener = new Uhd4KListener(this);
        channelAdapter.focusListener = new Uhd4KCallback(this);
        channelRecycler = findViewById(R.id.rv_channel);
        channelRecycler.setAdapter(channelAdapter);

        backgroundImage = findViewById(R.id.iv_bg);

        // onTouchEvent feeds every touch to this detector, which drives the GestureListener below.
        gestureDetector = new GestureDetector(this, new Uhd4KActivity.GestureListener());
    }

    /**
     * Builds a typed channel number digit by digit. Typing 1, 2, 3, 4 gives 1234, because 123 is
     * still at most 999. A fifth digit 5 then starts over at 5, because 1234 exceeds 999, so at
     * most four digits accumulate.
     */
    public final void appendChannelDigit(int digit) {
        if (pendingChannelNumber < 0 || pendingChannelNumber > 999) {
            pendingChannelNumber = digit;
        } else {
            pendingChannelNumber = pendingChannelNumber * 10 + digit;
        }
        channelNumberText.setText(String.valueOf(pendingChannelNumber));
        channelNumberText.bringToFront();
        channelNumberText.setVisibility(View.VISIBLE);

        // Each digit restarts the two-second timer, so ResetPlayTask runs only after typing
        // pauses.
        mainHandler.removeCallbacks(clearChannelNumberRunnable);
        mainHandler.postDelayed(clearChannelNumberRunnable, 2000);
    }

    /**
     * Shows or hides the panels by resizing them through their constraint percentages (menu width
     * 0.5, EPG height 0.46, or 0 for both), rather than by changing visibility. Because
     * panelsHidden becomes !visible, calling this with panelsHidden toggles the state.
     */
    public final void setPanelsVisible(boolean visible) {
        ConstraintLayout.LayoutParams menuParam = (ConstraintLayout.LayoutParams) menuPanel.getLayoutParams();
        if (visible) {
            menuParam.matchConstraintPercentWidth = 0.5f;
            menuPanel.setLayoutParams(menuParam);
            ConstraintLayout.LayoutParams epgParam = (ConstraintLayout.LayoutParams) epgPanel.getLayoutParams();
            epgParam.matchConstraintPercentHeight = 0.46f;
            epgPanel.setLayoutParams(epgParam);
            backgroundImage.setVisibility(View.VISIBLE);
            // The scroll is posted 20 ms later instead of run at once, so it comes after the new
            // layout params have been set.
            mainHandler.postDelayed(new Uhd4KScrollTask(this), 20);
        } else {
            menuParam.matchConstraintPercentWidth = 0.0f;
            menuPanel.setLayoutParams(menuParam);
            ConstraintLayout.LayoutParams epgParam = (ConstraintLayout.LayoutParams) epgPanel.getLayoutParams();
            epgParam.matchConstraintPercentHeight = 0.0f;
            epgPanel.setLayoutParams(epgParam);
            backgroundImage.setVisibility(View.INVISIBLE);
        }
        panelsHidden = !visible;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // With the panels hidden, every handled key is consumed on ACTION_DOWN. The matching
        // ACTION_UP and all other keys fall through to the default dispatch at the end.
        if (panelsHidden) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    setPanelsVisible(true);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    showTrackDialog();
                    return true;
                }
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    appendChannelDigit(keyCode - KeyEvent.KEYCODE_0);
                    return true;
                }
                if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
                    appendChannelDigit(keyCode - KeyEvent.KEYCODE_NUMPAD_0);
                    return true;
                }
                // Up moves to the next index and down to the previous one. restart is false, so
                // the channel is not restarted here. Only the hint runnable is rescheduled.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    switchChannel(currentIndex + 1, false);
                    mainHandler.removeCallbacks(clearSwitchHintRunnable);
                    mainHandler.postDelayed(clearSwitchHintRunnable, 160);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    switchChannel(currentIndex - 1, false);
                    mainHandler.removeCallbacks(clearSwitchHintRunnable);
                    mainHandler.postDelayed(clearSwitchHintRunnable, 160);
                    return true;
                }
            }
        } else {
            // With the panels shown, edge scrolling applies only while a channel-list row has
            // focus.
            View focusedView = channelRecycler.getFocusedChild();
            if (focusedView != null && action == KeyEvent.ACTION_DOWN) {
                RecyclerView.LayoutManager layoutManager;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    float ratio = 0;
                    if (channelAdapter.focusedView != null) {
                        // Dividing the focused row's Y by the row height gives its slot on screen,
                        // where 0 is the top row.
                        ratio = channelAdapter.focusedView.getY() / channelAdapter.viewHeight;
                    }
                    if (ratio < 1) {
                        layoutManager = channelRecycler.getLayoutManager();
                        // Scrolls so that epgScrollPosition ends up heightRatio-1 rows below the
                        // top. For example, with heightRatio 8 and anchor 20, position 13 becomes
                        // the first visible row. The layout manager must be a LinearLayoutManager,
                        // or the cast throws.
                        int position = Math.max(epgScrollPosition - (int) (channelAdapter.heightRatio - 1), 0);
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    float ratio = 0;
                    if (channelAdapter.focusedView != null) {
                        ratio = channelAdapter.focusedView.getY() / channelAdapter.viewHeight;
                    }
                    // The focused row counts as the bottom row when its slot is at least
                    // heightRatio-1, for example slot 7 or more when heightRatio is 8. In that
                    // case the anchor is scrolled to the top and the key is consumed.
                    int downIndex = (int) (channelAdapter.heightRatio - 1);
                    if (ratio >= downIndex) {
                        layoutManager = channelRecycler.getLayoutManager();
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(epgScrollPosition, 0);
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // Menu collapses the panels again. Left, right and any other keys keep their
                    // default handling.
                    setPanelsVisible(false);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // Always returns false, so the activity never claims the touch. The detector still sees
        // every event.
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the panels are hidden, back reopens them instead of leaving the activity.
        if (panelsHidden) {
            setPanelsVisible(true);
        } else {
            // Stops and releases the player before the default back handling, and records the
            // release so that onDestroy does not repeat it.
            stopPlayback();
            player.release();
            playerReleased = true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that the sleep cleared.
                Thread.currentThread().interrupt();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清理资源
        mainHandler.removeCallbacksAndMessages(null);
        if (!playerReleased) {
            stopPlayback();
            player.release();
            playerReleased = true;
        }
        executor.shutdown();
        // cancel(true) interrupts the speed task if it is running, and shutdown then refuses new
        // runs.
        speedTask.cancel(true);
        scheduler.shutdown();

        // 保存轨道设定
        HashMap<String, Map<String, Integer>> trackMap = new HashMap<>();
        // The audio map goes to a file named "aid" and the subtitle map to one named "sid", both
        // in the app files directory.
        trackMap.put("aid", AppConfig.channelNumbers);
        trackMap.put("sid", AppConfig.channelIndexes);

        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Map<String, Integer>> typeEntry : trackMap.entrySet()) {
            // Reset for each map, so each file holds only its own entries.
            stringBuilder.setLength(0);
            Map<String, Integer> trackSelections = typeEntry.getValue();
            for (Map.Entry<String, Integer> entry : trackSelections.entrySet()) {
                // Entries are written as key,value pairs with a trailing comma. For example,
                // {"5":2, "9":0} gives "5,2,9,0," in HashMap iteration order. An empty map writes
                // an empty string.
                stringBuilder.append(entry.getKey()).append(',').append(entry.getValue()).append(',');
            }
            stringBuilder.toString();
            AppUtils.writeText(stringBuilder.toString(), new File(getFilesDir(), typeEntry.getKey()));
        }
    }

    /**
     * Stops the local player first and then tells VideoClient to end the stream.
     */
    public final void stopPlayback() {
        player.stop();
        VideoClient.playbackStop();
    }

    public final void startPlayback() {
        // Does nothing until switchChannel has set a channel.
        if (currentChannel == null) {
            return;
        }

        speedPanel.setVisibility(View.VISIBLE);
        // 启动播放，成功时返回本地端口
        int retVal = VideoClient.playbackStart(currentChannel.channelId, currentChannelId, Integer.MAX_VALUE, this, 2);
        if (retVal > 0) {
            String url = TextHelper.concatInt("http://127.0.0.1:", retVal);
            player.setSource(url);
            player.start();
        } else {
            String str;
            // Zero and negative values show a toast with the code appended. Codes of -1000 or
            // lower use the master/option message, and anything from -999 up to 0 uses the
            // no-program message.
            if (retVal <= -1000) {
                str = getString(R.string.hint_master_or_option_error) + retVal;
            } else {
                str = getString(R.string.hint_no_program) + retVal;
            }
            AppUtils.showToast(this, str);
        }
    }

    public final void restartPlayback() {
        stopPlayback();
        Uhd4KActivity activity = this;
        // Restarts the stream with currentChannelId set to this fixed value, which is passed to
        // playbackStart as its second argument.
        activity.currentChannelId = 2115947647;
        activity.startPlayback();
    }

    public final void showTrackDialog() {
        List<TrackInfo> audioTracks = player.getAudioTracks();
        List<TrackInfo> subtitleTracks = player.getSubtitleTracks();
        // With no audio and no subtitle tracks, no dialog is shown.
        if (audioTracks.isEmpty() && subtitleTracks.isEmpty()) {
            return;
        }

        // 系统播放器时标记上次选择的轨道
        if (AppConfig.decoderIndex == 0) {
            Objects.requireNonNull(currentChannel);
            // 恢复上次选择的音频轨道
            if (AppConfig.channelNumbers.containsKey(currentChannel.channelId)) {
                for (TrackInfo track : audioTracks) {
                    if (track.id == AppConfig.channelNumbers.get(currentChannel.channelId)) {
                        track.selected = "yes";
                        break;
                    }
                }
            }

            // 恢复上次选择的字幕轨道
            if (AppConfig.channelIndexes.containsKey(currentChannel.channelId)) {
                for (TrackInfo track : subtitleTracks) {
                    if (track.id == AppConfig.channelIndexes.get(currentChannel.channelId)) {
                        track.selected = "yes";
                        break;
                    }
                }
            }
        }
        for (TrackInfo track : audioTracks) {
            track.toString();
        }
        for (TrackInfo track : subtitleTracks) {
            track.toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Uhd4KActivity.this);
        View dialogView = LayoutInflater.from(Uhd4KActivity.this).inflate(R.layout.layout_tracks, null);

        // 初始化音频轨道选择
        TextView audioLabel = dialogView.findViewById(R.id.tv_audio_track);
        RadioGroup audioGroup = dialogView.findViewById(R.id.rg_audio_track);
        if (audioTracks.isEmpty()) {
            audioLabel.setVisibility(View.INVISIBLE);
            audioGroup.setVisibility(View.INVISIBLE);
        } else {
            // The layout has four audio radios. The first is checked by default, and the last
            // track flagged "yes" wins. Tracks beyond the fourth are not shown.
            RadioButton[] audioRadios = new RadioButton[4];
            audioRadios[0] = dialogView.findViewById(R.id.rb_aid_one);
            audioRadios[1] = dialogView.findViewById(R.id.rb_aid_two);
            audioRadios[2] = dialogView.findViewById(R.id.rb_aid_three);
            audioRadios[3] = dialogView.findViewById(R.id.rb_aid_four);
            int defaultAudioId = audioRadios[0].getId();
            audioGroup.check(defaultAudioId);
            for (int i = 0; i < audioTracks.size() && i < audioRadios.length; ++i) {
                TrackInfo track = audioTracks.get(i);
                audioRadios[i].setText(track.label);
                audioRadios[i].setTag(track);
                if (track.selected.equals("yes")) {
                    audioGroup.check(audioRadios[i].getId());
                }

            }
            // Hides unused radios. With two tracks, radios three and four are hidden. With four or
            // more, the loop does not run.
            for (int i = audioTracks.size(); i < audioRadios.length; ++i) {
                audioRadios[i].setVisibility(View.INVISIBLE);
            }
        }

        // 初始化字幕选择
        TextView subsLabel = dialogView.findViewById(R.id.tv_sub_track);
        RadioGroup sidGroup = dialogView.findViewById(R.id.rg_sub_track);
        // Subtitle choice is hidden for the system player, or when there are no subtitle tracks.
        if (subtitleTracks.isEmpty() || (AppConfig.decoderIndex == 0)) {
            subsLabel.setVisibility(View.INVISIBLE);
            sidGroup.setVisibility(View.INVISIBLE);
        } else {
            RadioButton sidNone = dialogView.findViewById(R.id.rb_sid_none);
            int defaultSidId = sidNone.getId();
            // "None" is checked first, so it stays selected unless a saved track is matched below.
            sidGroup.check(defaultSidId);
            RadioButton[] sidRadios = new RadioButton[5];
            sidRadios[0] = dialogView.findViewById(R.id.rb_sid_one);
            sidRadios[1] = dialogView.findViewById(R.id.rb_sid_two);
            sidRadios[2] = dialogView.findViewById(R.id.rb_sid_three);
            sidRadios[3] = dialogView.findViewById(R.id.rb_sid_four);
            sidRadios[4] = dialogView.findViewById(R.id.rb_sid_five);
            for (int i = 0; i < subtitleTracks.size() && i < sidRadios.length; ++i) {
                TrackInfo track = subtitleTracks.get(i);
                RadioButton sidRadio = sidRadios[i];
                String languageCode = track.label.toLowerCase();
                String languageName;
                // Maps label prefixes to localized names. "zh", "chi" and "cht" become the cht
                // string. "chs" reaches its own branch because it matches none of those prefixes.
                // An unknown label such as "fre" is shown lowercased as is.
                if (languageCode.startsWith("zh") || languageCode.startsWith("chi") || languageCode.startsWith("cht")) {
                    languageName = getString((R.string.cht));
                } else if (languageCode.startsWith("chs")) {
                    languageName = getString((R.string.chs));
                } else if (languageCode.startsWith("en")) {
                    languageName = getString((R.string.english));
                } else if (languageCode.startsWith("ja")) {
                    languageName = getString((R.string.japanese));
                } else if (languageCode.startsWith("ko")) {
                    languageName = getString((R.string.korean));
                } else {
                    languageName = languageCode;
                }
                sidRadio.setText(languageName);
                sidRadios[i].setTag(track);
                // A track flagged "yes" is checked only when this channel has a saved subtitle
                // entry.
                if (track.selected.equals("yes")) {
                    Objects.requireNonNull(currentChannel);
                    if (AppConfig.channelIndexes.containsKey(currentChannel.channelId)) {
                        sidGroup.check(sidRadios[i].getId());
                    }
                }
            }
            for (int i = subtitleTracks.size(); i < sidRadios.length; ++i) {
                sidRadios[i].setVisibility(View.INVISIBLE);
            }
        }

        // Takes a snapshot of the initially checked ids. These are passed to the OK listener
        // together with the groups and the dialog view.
        int checkedAudioId = audioGroup.getCheckedRadioButtonId();
        int checkedSubId = sidGroup.getCheckedRadioButtonId();

        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.ok), new Uhd4KDialogClickListener(Uhd4KActivity.this, checkedAudioId, audioGroup, dialogView, checkedSubId, sidGroup));
        // Cancel has no listener, so it only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Reapplies the saved audio and subtitle indexes for the current channel. Any exception,
     * including the null check on currentChannel, is caught and only printed.
     */
    public final void applyTrackSelection() {
        try {
            List<TrackInfo> audioTracks = player.getAudioTracks();
            List<TrackInfo> subtitleTracks = player.getSubtitleTracks();
            if (audioTracks.isEmpty() && subtitleTracks.isEmpty()) {
                return;
            }

            Objects.requireNonNull(currentChannel);
            // 选择上次保持的音频轨道
            if (AppConfig.channelNumbers.containsKey(currentChannel.channelId)) {
                Integer val = AppConfig.channelNumbers.get(currentChannel.channelId);
                int audioIndex = 0;
                if (val != null) {
                    audioIndex = val.intValue();
                }
                // Falls back to the first audio track when the saved index is out of range. For
                // example, a saved 3 with two tracks becomes 0.
                if (audioIndex >= audioTracks.size()) {
                    audioIndex = 0;
                }
                player.setAudioTrack(audioIndex);
            } else {
                // MPV 未记忆时默认选第一条音轨
                if (player instanceof MpvPlayer) {
                    player.setAudioTrack(0);
                }
            }

            // 选择上次保持的字幕轨道
            if (AppConfig.channelIndexes.containsKey(currentChannel.channelId)) {
                Integer val1 = AppConfig.channelIndexes.get(currentChannel.channelId);
                int subIndex = -1;
                if (val1 != null) {
                    subIndex = val1.intValue();
                }
                // An out-of-range saved subtitle index becomes -1. The same -1 is passed when
                // nothing is saved.
                if (subIndex >= subtitleTracks.size()) {
                    subIndex = -1;
                }
                player.setSubtitleTrack(subIndex);
            } else {
                player.setSubtitleTrack(-1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the index in both directions: -1 becomes the last channel and channels.size() becomes
     * 0. restart decides whether playback is restarted here. The EPG header is always refreshed,
     * and the program list is reloaded in the background.
     */
    public final void switchChannel(int index, boolean restart) {
        if (index < 0) {
            index = channels.size() - 1;
        } else if (index >= channels.size()) {
            index = 0;
        }
        currentIndex = index;

        currentChannel = channels.get(index);
        Objects.requireNonNull(currentChannel);
        channelNameText.setText(currentChannel.videoName);
        // Shows the 1-based number next to the name. An index of 4 shows as "5 <name>".
        bufferingText.setText(String.format("%s %s", currentChannel.index + 1, currentChannel.videoName));
        if (restart) {
            restartPlayback();
        }

        // 更新EPG节目单
        ProgramGuide programGuide = EpgCache.programGuide.get(currentChannel.epgId);
        if (programGuide != null) {
            // substring(11) drops the first eleven characters of each time string, leaving the
            // part after them.
            epgCurrentText.setText(String.format("%s    %s", programGuide.firstTime.substring(11), programGuide.firstTitle));
            if (TextUtils.isEmpty(programGuide.secondTime)) {
                epgNextText.setText("");
                epgProgress.setPercent(0);
                epgProgress.invalidate();
            } else {
                epgNextText.setText(String.format("%s    %s", programGuide.secondTime.substring(11), programGuide.secondTitle));
                try {
                    Date date = AppConfig.dateTimeFormat.parse(programGuide.firstTime);
                    // Progress is elapsed time divided by slot length. For example, a 20:00 to
                    // 21:00 slot lasts 3600 s. At 20:15, with playbackOffset 0, 900 s have
                    // elapsed, giving 0.25.
                    long totalSeconds = (AppConfig.dateTimeFormat.parse(programGuide.secondTime).getTime() - date.getTime()) / 1000;
                    long elapsedSeconds = (System.currentTimeMillis() + AppConfig.playbackOffset) / 1000 - (date.getTime() / 1000);
                    float progress = (float) elapsedSeconds / totalSeconds;
                    epgProgress.setPercent(progress);
                    epgProgress.invalidate();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a guide, both lines show the no-program text and the progress bar keeps its
            // last value.
            epgCurrentText.setText(R.string.txt_no_program);
            epgNextText.setText(R.string.txt_no_program);
        }

        // The channel is captured in a local, so the task loads the channel it was submitted for
        // even if another switch happens first.
        final Channel channel = currentChannel;
        epgItems.clear();
        epgAdapter.notifyDataSetChanged();
        epgRecycler.setFocusable(false);
        executor.submit(new Uhd4KDialogTask(this, channel));
    }

    /**
     * Translates touches into actions. A double tap opens the track dialog, a vertical fling zaps
     * channels with a restart, and a single tap on the video toggles the panels.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            showTrackDialog();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only when it starts inside the video surface, more than 50 px from
            // the top, and is at least as vertical as it is horizontal.
            boolean flag = isTouchInside(surfaceView, e1) && e1.getY() > 50 && Math.abs(velocityY) >= Math.abs(velocityX);
            if (flag) {
                float deltaY = e2.getY() - e1.getY();
                // Moving more than 60 px down goes to the next index, and more than 60 px up to
                // the previous one. For example, a move from y 300 to y 400 gives 100 and goes to
                // the next channel. Shorter moves do nothing.
                if (deltaY > 60) {
                    switchChannel(currentIndex + 1, true);
                } else {
                    deltaY = e1.getY() - e2.getY();
                    if (deltaY > 60) {
                        switchChannel(currentIndex - 1, true);
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean inside = isTouchInside(surfaceView, e);
            if (inside) {
                // Passing panelsHidden toggles the panels: it shows them when hidden and hides
                // them when shown.
                setPanelsVisible(panelsHidden);
            }
            return super.onSingleTapConfirmed(e);
        }

        /**
         * Tests the event coordinates against the view's on-screen rectangle using strict
         * comparisons, so points exactly on an edge count as outside.
         */
        public final boolean isTouchInside(View view, MotionEvent event) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            int x = location[0];
            int y = location[1];

            int w = view.getWidth();
            int h = view.getHeight();

            return event.getX() > x && event.getX() < x + w
                    && event.getY() > y && event.getY() < y + h;
        }

    }

    @Override
    public void tellMessage(int message) {
        String toastText = null;
        switch (message) {
            case 100:
            case 101:
                toastText = getString(R.string.hint_no_program);
                break;
            case 102:
                if (System.currentTimeMillis() - AppConfig.startTime < 60000) {
                    return;
                }
                toastText = getString(R.string.hint_validation_error);
                break;
            case 4:
            case 103:
                if (System.currentTimeMillis() - AppConfig.startTime < 60000) {
                    return;
                }
                toastText = getString(R.string.hint_offline_error);
                break;
        }

        if (toastText != null) {
            // The work is handed to runOnUiThread, so this callback can be called from any thread.
            runOnUiThread(new FinishWithMessageTask(this, toastText));
        }

        // Codes above 255, for example 300, go to Uhd4KSelectRunnable on the UI thread. None of
        // the toast codes is in this range.
        if (message > 0xFF) {
            runOnUiThread(new Uhd4KSelectRunnable(this, message));
        }
    }
}
