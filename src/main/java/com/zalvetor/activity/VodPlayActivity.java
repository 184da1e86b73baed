/*
 * Plays a film or one episode of a series full screen, choosing among four player back ends from a
 * saved decoder setting and feeding them a local or remote stream URL. onCreate runs initViews,
 * which reads the launching Intent and calls loadPlayInfo to choose between a dual-client stream
 * (udp or relay) and a direct or locally served URL, then initPlayer, which builds the main-thread
 * Handler for player messages and starts a one-second network-speed poll. Playback state is shared
 * through fields: progressPercent and durationSec drive the seek bar, labels and seeks, while
 * playedSec plus tickCount estimate seconds watched. Key, touch and gesture input move
 * progressPercent, and finishSeek or a delayed task then restarts playback at the new point;
 * onPause stores the position through saveWatchHistory.
 */
package com.zalvetor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.data.FilmBrief;
import app.http.HttpRequest;
import app.player.AndroidMediaPlayer;
import app.player.ExoVideoPlayer;
import app.player.MpvPlayer;
import app.player.PlayerController;
import app.player.VlcPlayer;
import app.storage.AppConfig;
import app.storage.VodDatabase;
import app.server2.StreamServer;
import app.util.AppUtils;
import app.vod.ui.FullscreenVisibilityListener;
import app.vod.ui.LocaleActivity;
import app.vod.ui.PlayStartTask;
import app.vod.ui.PlayTitleUpdateTask;

import androidx.appcompat.app.AlertDialog;

import com.common.ui.RangeSlider;
import com.zalvolio.iptvgo.R;

import dnet.DualClient;
import dnet.ITellMessage;

import is.xyz.mpv.MPVLib;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VodPlayActivity extends LocaleActivity implements ITellMessage {
    public static final int zeroIndex = 0;
    public int productType;// 0电影 1剧集
    public String dbSource;
    public int episodeIndex = 0;
    /**
     * Episode number the series was opened at; episodeList position 0 corresponds to episodeIndex
     * equal to this value, so every lookup uses episodeIndex - episodeOffset.
     */
    public int episodeOffset = 0;

    /**
     * Set by loadPlayInfo when the playtag starts with udp or relay; in that mode DualClient
     * serves the stream on a local port and several handler cases are skipped.
     */
    public boolean useDualClient;
    public boolean isFileSource;
    public boolean useRelay;
    /**
     * streamAddress, relayHost and relayPort come from splitting the udp or relay entry in
     * loadPlayInfo; streamAddress and relayPort are what startPlayback passes to
     * DualClient.vodStart.
     */
    public String streamAddress;
    public String relayHost;
    public int relayPort;

    public Map<String, String> filmDetail;
    /**
     * Null means startPlayback must build a fresh source; a non-null value makes startPlayback
     * only seek within the current source.
     */
    public String playUrl;
    public String playId;
    public String filmId;
    public List<Map<String, String>> episodeList;

    public PlayerController player;
    public SurfaceView surfaceView;
    public TextView tvTitle;
    public TextView tvLeft;
    public TextView tvRight;
    public TextView tvSpeedRate;
    public TextView tvTimeLeft;// seek
    public TextView tvTimeAdded;
    public SeekBar seekBar;
    public ImageView ivSeek;
    // 控制面板
    public ViewGroup panelControl;
    public ViewGroup panelSpeed;
    public ViewGroup vgSeek;// seek面板
    public TextView tvSpeed;// 网速

    /**
     * Device-wide received byte count at the previous speed poll.
     */
    public long lastRxBytes;
    public ScheduledFuture<?> tickFuture;
    public Runnable hideControlsTask;// 隐藏控制面板
    public Runnable progressTask;
    public ScheduledExecutorService scheduler;
    public GestureDetector gestureDetector;// 手势检测
    public Runnable tapTask;
    public Handler uiHandler;
    public ExecutorService urlExecutor;

    /**
     * When true, autoHideControls postpones hiding for one more 3-second round and clears the
     * flag.
     */
    public boolean controlsPinned;
    /**
     * Set when initPlayer found no usable width and height, so syncDurationFromPlayer sizes the
     * surface from the player once it is prepared.
     */
    public boolean needsVideoSize;
    public boolean isSeeking;
    /**
     * True between onPause and onResume; the end-of-playback message does not advance episodes
     * while it is set.
     */
    public boolean inBackground;
    /**
     * Set only through tellMessage(2) and cleared by startPlayback; onProgressTick skips stall
     * detection until it is true.
     */
    public boolean playbackStarted;
    public long lastPosition;
    public int stallTicks;// 停滞
    public int progressPercent;// 进度百分比 0-100
    public int durationSec;// 总时长秒
    public int playedSec;// 已播放秒
    /**
     * Added to playedSec to estimate the current position; only onProgressTick advances it, and
     * pausing stops the ticks.
     */
    public int tickCount;// 起播后计时秒
    /**
     * Seconds accumulated by one touch-scroll seek, reset on ACTION_DOWN and shown with its sign
     * in the seek overlay.
     */
    public int seekDelta;
    /**
     * Running audio-delay value passed to player.setAudioDelay, changed in steps of 200 by D-pad
     * up/down and vertical flings and reset to 0 by stopPlayback in dual-client mode.
     */
    public int volumeOffset;
    /**
     * Enter/center releases counted within the 300 ms window before tapTask runs.
     */
    public int tapCount = 0;
    /**
     * Marks that the current Enter press already opened the speed dialog, so its release is not
     * counted as a tap.
     */
    private boolean enterLongPressed;
    /**
     * Guards against releasing the player twice, once in onBackPressed and again in onDestroy.
     */
    private boolean playerReleased;
    /**
     * Slider index of the current speed, restored into the dialog each time it opens; it starts at
     * 2 while playSpeed starts at 1.0.
     */
    public int speedIndex = 2;
    public float playSpeed = 1.0f;
    public boolean seekOnStart = true;// 准备完成后跳转到保存的进度
    public String origin;
    public String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/115.0.0.0 Safari/537.36";

    /**
     * Posted 160 ms after a left/right key release in onKeyUp; reposting it on each release leaves
     * it to run once after the keys stop.
     */
    public final Runnable seekEndTask = new PlayStartTask(this);

    public VodPlayActivity() {
        new HttpRequest();
    }

    /**
     * Reads the Intent extras and fills the film or series fields, then calls loadPlayInfo; for a
     * series tvTitle must be found before that call because loadPlayInfo writes the episode title
     * into it.
     */
    @SuppressLint("SetTextI18n")
    public final void initViews() {
        Intent intent = getIntent();
        // 头部数据
        productType = intent.getIntExtra("PRODUCT_TYPE", 0);
        dbSource = intent.getStringExtra("DB_SOURCE");
        Bundle bundle = intent.getExtras();
        FilmBrief filmBrief = (FilmBrief) bundle.getSerializable("FILM_DETAIL_MAP");
        filmDetail = filmBrief.getMap();
        filmId = intent.getStringExtra("FILM_ID");
        playId = intent.getStringExtra("PLAY_ID");
        // For a series the episode list and starting position are taken; episodeIndex starts at
        // episodeOffset so the first lookup reads list position 0.
        if (productType == 1) {
            episodeList = (List<Map<String, String>>) bundle.getSerializable("EPISODE_LIST");
            episodeOffset = intent.getIntExtra("EPISODE_POSITION", 0);
            episodeIndex = episodeOffset;
        }
        progressPercent = intent.getIntExtra("PERCENT", 0);

        // 头部保底参数
        if (productType == 0) {
            // The header entry holds newline-separated lines; a line starting with User-Agent:
            // replaces userAgent with the text after its 11-character prefix, and origin: or
            // Origin: sets origin from the text after 7 characters, e.g. "Origin: x" gives "x"
            // after trim.
            String headers = filmDetail.get("header");
            if (!TextUtils.isEmpty(headers)) {
                String[] pairs = headers.split("\n");
                for (String p : pairs) {
                    if (p.startsWith("User-Agent:")) {
                        userAgent = p.substring(11).trim();
                    } else if (p.startsWith("origin:") || p.startsWith("Origin:")) {
                        origin = p.substring(7).trim();
                    }
                }
            }
            // Film duration in seconds from the period entry; a missing entry throws through
            // requireNonNull and a non-number through parseInt.
            durationSec = Integer.parseInt(Objects.requireNonNull(filmDetail.get("period")));
        } else {
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        // loadPlayInfo sets durationSec for series, so it must run before updateTimeLabels reads
        // it below.
        loadPlayInfo();
        // 设置UI
        panelSpeed = findViewById(R.id.panel_speed);
        tvSpeed = findViewById(R.id.tv_speed);// 网速
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        updateTimeLabels();
        seekBar = findViewById(R.id.seekBar);
        seekBar.setProgress(progressPercent);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging only updates the labels and pins the panel; playback restarts at the
                // new point only in onStopTrackingTouch.
                if (fromUser) {
                    controlsPinned = true;
                    progressPercent = progress;
                    updateTimeLabels();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                controlsPinned = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressPercent = seekBar.getProgress();
                finishSeek();
            }
        });

        tvSpeedRate = findViewById(R.id.tv_speed_rate);
        tvSpeedRate.setText("1.0x");
        vgSeek = findViewById(R.id.vg_seek);
        ivSeek = findViewById(R.id.iv_seek);
        tvTimeLeft = findViewById(R.id.tv_time_left);
        tvTimeAdded = findViewById(R.id.tv_time_added);

        // The decoder choice is stored as a string under decodeindex and parsed to an int; below
        // API 21 choice 1 (mpv) falls back to 0 (system).
        AppConfig.decoderIndex = Integer.parseInt(getSharedPreferences("config", MODE_PRIVATE).getString("decodeindex", "0"));
        if (Build.VERSION.SDK_INT < 21 && AppConfig.decoderIndex == 1) {
            AppConfig.decoderIndex = 0;
        }

        panelControl = findViewById(R.id.panel_control);
        hideControlsTask = () -> autoHideControls();// 3000毫秒后隐藏面板
        gestureDetector = new GestureDetector(this, new GestureListener());// 手势
        tapTask = () -> handleTapCount();
        // 动态库状态
        TextView tvDualClientState = findViewById(R.id.tv_dual_state);
        int rscvState = AppConfig.pendingCount;
        // The state label shows pendingCount in hex unless every bit of mask 0x801f is set (32799
        // is 0x801f), in which case it is hidden; startPlayback applies the same test before
        // starting a dual-client stream.
        if ((rscvState & 0x801f) != 32799) {
            tvDualClientState.setText(String.format("State %x", rscvState));
        } else {
            tvDualClientState.setVisibility(View.GONE);
        }
        // The speed label is hidden for the system decoder below API 23; showSpeedDialog returns
        // early while it is not visible, so speed changes are unavailable there.
        if (AppConfig.decoderIndex == 0 && Build.VERSION.SDK_INT < 23) {
            tvSpeedRate.setVisibility(View.GONE);
        }
    }

    /**
     * 展示检查网络提示
     *
     * @param code 代码
     */
    private void showNetworkHint(String code) {
        AppUtils.showToast(this, getString(R.string.hint_check_network) + code);
    }

    /**
     * Runs on urlExecutor; opens playUrl once and, on a 301 or 302, replaces playUrl with the
     * Location header (one hop only) before setting it on the player and starting again. Any
     * exception is printed and leaves the player as startPlayback set it.
     */
    private void resolveRedirect() {
        try {
            URL url = new URL(playUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            int code = conn.getResponseCode();
            if (code == 302 || code == 301) {
                String next = conn.getHeaderField("Location");
                playUrl = next;
            }
            conn.disconnect();
            player.setSource(playUrl);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the panel only when a run finds the controls unpinned and the player playing;
     * otherwise it clears the pin and reposts itself, so a pinned panel stays at least one more
     * 3-second round and a paused one is rechecked every 3 seconds.
     */
    private void autoHideControls() {
        if (controlsPinned || !player.isPlaying()) {
            controlsPinned = false;
            uiHandler.postDelayed(hideControlsTask, 3000);
        } else {
            panelControl.setVisibility(View.INVISIBLE);// 隐藏控制面板
        }
    }

    /**
     * Runs 300 ms after the first Enter/center release; more than one release in that window opens
     * the speed dialog, exactly one toggles pause and resume. Resetting tapCount lets the next
     * release open a new window.
     */
    private void handleTapCount() {
        if (tapCount > 1) {// 双击
            showSpeedDialog();
        } else {// 单击
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
        tapCount = 0;
    }

    // 每秒轮询：下载网速
    private void updateNetworkSpeed() {
        try {
            if (panelSpeed.getVisibility() == View.INVISIBLE) return;
            long currentRxBytes = TrafficStats.getTotalRxBytes();
            long speed = (currentRxBytes - lastRxBytes) / 1000;
            lastRxBytes = currentRxBytes;
            String rate = speed + " KB/s";
            runOnUiThread(new PlayTitleUpdateTask(this, rate));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 每秒轮询：播放位置与停滞检测
    private void onProgressTick() {
        // Runs on the main thread about once a second while progressTask is posted; tickCount
        // advances first, even before the destroyed check, so it counts seconds since
        // startPlayback reset it.
        tickCount++;
        if (isDestroyed()) return;// 已被回收
        // Stall detection runs only after tellMessage(2) has set playbackStarted.
        if (playbackStarted) {
            String percent = null;
            switch (AppConfig.decoderIndex) {
                case 0:// 系统
                case 2:// exo
                case 3:// vlc
                    if (player.isPlaying()) {
                        // 自动播放下一集
                        if (stallTicks >= 4) {
                            playNextEpisode();
                            return;
                        }
                        if (player.getTimePos() == lastPosition) {
                            stallTicks++;
                        } else {
                            stallTicks = 0;
                        }
                    }
                    lastPosition = player.getTimePos();
                    break;
                case 1:// mpv
                    // mpv values are read from its properties directly; a missing percent counts
                    // as 100 and a missing time as 0, so an unavailable position looks like the
                    // end.
                    Integer per = MPVLib.getPropertyInt("percent-pos");
                    Integer time = MPVLib.getPropertyInt("time-pos");
                    percent = "per " + per + " time " + time;
                    per = per == null ? 100 : per;
                    time = time == null ? 0 : time;
                    if (player.isPlaying()) {
                        // 自动播放下一集
                        if (stallTicks >= 2) {
                            playNextEpisode();
                            return;
                        }
                        if (time == lastPosition && per >= 99) {
                            stallTicks++;
                        } else {
                            stallTicks = 0;
                        }
                    }
                    lastPosition = time;
                    break;
            }
            percent = String.format(Locale.ENGLISH, "%d %d", lastPosition, stallTicks);
        }
        // Reposting here keeps the one-second chain alive; the destroyed check and the stall
        // returns above end it.
        uiHandler.postDelayed(progressTask, 1000);// 1秒
    }

    /**
     * Called from the dialog's OK button; selectedIndex is the slider index captured when the
     * dialog opened, so speed, label and player rate change only if the user moved the slider.
     */
    private void applySpeedChoice(float selectedIndex, RangeSlider slider, DialogInterface dialog, int which) {
        if (selectedIndex != slider.getSelectedIndex()) { // number changed
            speedIndex = slider.getSelectedIndex();
            String speed = slider.getSelectedLabel();
            playSpeed = slider.getValue();
            tvSpeedRate.setText(speed);
            player.setSpeed(playSpeed);
        }
    }

    /**
     * Shows the message and leaves through onBackPressed, which also releases the player.
     */
    private void showErrorAndExit(String error) {
        AppUtils.showToast(this, error);
        onBackPressed();
    }

    /**
     * Removing the progress task freezes tickCount, so playedSec + tickCount still gives the
     * paused position when the control panel is shown.
     */
    public final void pausePlayback() {
        player.pause();
        if (useDualClient) {
            DualClient.vodPause();
        }
        setControlsVisible(true);
        uiHandler.removeCallbacks(progressTask);
    }

    public final void startPlayback() {
        panelSpeed.setVisibility(View.VISIBLE);
        if (useDualClient) {// 双引擎
            int rscvState = AppConfig.pendingCount;
            if ((rscvState & 0x801f) != 32799) {
                AppUtils.showToast(this, String.format(getString(R.string.hint_client_state_error), AppConfig.pendingCount));
                return;
            }
            // A positive return is the local port to play from; zero or below is an error, with
            // values of -1000 or lower shown with the option-error text and the rest with the
            // no-program text, each followed by the code.
            int vodErrno = DualClient.vodStart(streamAddress, String.valueOf(relayPort), progressPercent, this, 1);
            if (vodErrno <= 0) {// start vod fail
                boolean isOption = vodErrno <= -1000;
                AppUtils.showToast(this, (isOption ? getString(R.string.hint_master_or_option_error) : getString(R.string.hint_no_program)) + vodErrno);
                return;
            }
            String playUrl = "http://127.0.0.1:" + vodErrno;
            player.setSource(playUrl);
            player.start();
        } else {
            // playUrl is non-null only after a source was built here; seeking then avoids
            // reloading, e.g. 25% of 3600 s seeks to 900 * 1000 = 900000 ms. seekOnStart is
            // cleared so the prepared message does not seek a second time.
            if (playUrl != null) {// 剧集已设置
                seekOnStart = false;
                player.seekTo(progressPercent * durationSec / 100 * 1000);// 毫秒
            } else {
                if (productType == 0) {
                    String[] pairs = filmDetail.get("playurl").split("\n");
                    String playUrl = pairs[0];
                    String token = pairs[1];
                    runOnUiThread(() -> showNetworkHint("-37"));
                    return;
                } else {
                    Map<String, String> serieDetail = episodeList.get(episodeIndex - episodeOffset);
                    if (isFileSource) {
                        String fileName = serieDetail.get("file");
                        // Four random values from 0 to 999 and their signature go in the query of
                        // a local URL on port 21118, with the episode's file entry as the path.
                        Random random = new Random();
                        int r1 = random.nextInt(1000);
                        int r2 = random.nextInt(1000);
                        int r3 = random.nextInt(1000);
                        int r4 = random.nextInt(1000);
                        String signature = StreamServer.sign(String.valueOf(StreamServer.computeSign(r1, r2, r3, r4)));

                        playUrl = String.format(Locale.ENGLISH, "http://127.0.0.1:%d%s?p0=%d&p1=%d&p2=%d&p3=%d&s=%s",
                                21118, fileName, r1, r2, r3, r4, signature);
                    } else {
                        playUrl = serieDetail.get("playurl");
                        // Only the first https occurrence is replaced, which turns a leading https
                        // scheme into http.
                        if (playUrl.startsWith("https")) {
                            playUrl = playUrl.replaceFirst("https", "http");
                        }
                    }
                }
                player.setSource(playUrl);
                if (player instanceof AndroidMediaPlayer) {// 系统播放器：解析重定向
                    if (!playUrl.startsWith("http://127.0.0.1")) {// 非内部请求
                        if (urlExecutor == null) {
                            urlExecutor = Executors.newSingleThreadExecutor();
                        }
                        urlExecutor.submit(() -> resolveRedirect());
                    }
                }
                player.start();
            }
        }
        // Resets tracking after either branch: playedSec becomes the start point in seconds (3600
        // s at 40% gives 1440), tickCount restarts at 0, the stall state clears, and the progress
        // chain restarts one second from now.
        playedSec = durationSec * progressPercent / 100;
        uiHandler.removeCallbacks(progressTask);
        uiHandler.postDelayed(progressTask, 1000);// 1秒
        tickCount = 0;
        playbackStarted = false;
        stallTicks = 0;// 停滞值
        lastPosition = 0;
    }

    /**
     * Restarts the progress chain that pausePlayback removed, so tickCount resumes counting from
     * where it stopped.
     */
    public final void resumePlayback() {
        if (useDualClient) {
            DualClient.vodResume();
        }
        player.resume();
        setControlsVisible(false);
        uiHandler.removeCallbacks(progressTask);
        uiHandler.postDelayed(progressTask, 1000);// 1秒
    }

    /**
     * Acts only in dual-client mode: resets the audio delay to 0, stops the player and ends the
     * DualClient stream; callers stop the player themselves outside that mode.
     */
    public final void stopPlayback() {
        if (useDualClient) {
            volumeOffset = 0;
            player.setAudioDelay(volumeOffset);
            player.stop();
            DualClient.vodStop();
        }
    }

    /**
     * Called when the player reports it is prepared. The player's duration fills durationSec only
     * when no positive duration came from the film data, and the reported video size is applied
     * only if initPlayer had none to use.
     */
    public final void syncDurationFromPlayer() {
        long duration = player.getDuration();
        int width = (int) player.getVideoWidth();
        int height = (int) player.getVideoHeight();
        if (durationSec <= 0 && duration > 0) {
            durationSec = (int) duration;
            updateTimeLabels();
        }
        if (needsVideoSize && width > 0 && height > 0) {
            applyVideoSize(width, height);
        }
    }

    /**
     * Must run after initViews, which sets decoderIndex, productType and the episode fields read
     * here. Builds the main-thread Handler passed to each player back end, picks the back end,
     * sizes its surface and starts the speed poll; progressTask is created last and is posted by
     * startPlayback and resumePlayback.
     */
    public final void initPlayer() {
        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Prepared: with a saved position outside dual-client mode, the first prepare
                    // seeks and returns without resuming, and resume then comes through message
                    // 106; mpv is paused before being resumed.
                    case 102:// 准备完成
                        player.setSpeed(playSpeed);// 默认
                        syncDurationFromPlayer();
                        if ((!useDualClient) && seekOnStart && progressPercent != 0) {
                            player.seekTo(progressPercent * durationSec / 100 * 1000);// 毫秒
                            seekOnStart = false;
                            return;
                        }
                        if (player instanceof MpvPlayer) {
                            player.pause();
                        }
                        player.resume();
                        panelSpeed.setVisibility(View.GONE);
                        break;
                    // 106 resumes and hides the speed panel only outside dual-client mode.
                    case 106:
                        if (!useDualClient) {
                            player.resume();
                            panelSpeed.setVisibility(View.GONE);
                        }
                        break;
                    case 107:// 播放结束
                        // 107 moves to the next episode unless the activity is in the background
                        // or in dual-client mode.
                        if ((!inBackground) && (!useDualClient)) {
                            playNextEpisode();
                        }
                        break;
                    case 100:
                        finishSeek();
                        break;
                    // 101 stops playback; outside dual-client mode it also clears playUrl and sets
                    // seekOnStart, so the next startPlayback rebuilds the source and seeks again
                    // after prepare.
                    case 101:
                        stopPlayback();
                        if (!useDualClient) {
                            player.stop();
                            seekOnStart = true;
                            playUrl = null;
                        }
                        break;
                }
            }
        };

        // decoderIndex 0 and any value without its own case use the system player.
        switch (AppConfig.decoderIndex) {
            default:// 系统
                surfaceView = findViewById(R.id.sv_system);
                player = new AndroidMediaPlayer(surfaceView, uiHandler);
                break;
            case 1:// mpv
                surfaceView = findViewById(R.id.sv_mpv);
                player = new MpvPlayer(surfaceView, uiHandler, getFilesDir().getAbsolutePath());
                break;
            case 2:// exo
                surfaceView = findViewById(R.id.sv_exo);
                player = new ExoVideoPlayer(this, surfaceView, null, uiHandler);
                break;
            case 3:// vlc
                surfaceView = findViewById(R.id.sv_vlc);
                player = new VlcPlayer(this, surfaceView, null, uiHandler);
                break;
        }
        // Video size comes from the film or current episode entry; if either is missing or not
        // positive, sizing waits for syncDurationFromPlayer.
        int width = 0, height = 0;
        if (productType == 0) {
            if (filmDetail.containsKey("width")) {
                width = Integer.parseInt(Objects.requireNonNull(filmDetail.get("width")));
            }
            if (filmDetail.containsKey("height")) {
                height = Integer.parseInt(Objects.requireNonNull(filmDetail.get("height")));
            }
        } else {
            Map<String, String> detail = episodeList.get(episodeIndex - episodeOffset);
            if (detail.containsKey("width")) {
                width = Integer.parseInt(Objects.requireNonNull(detail.get("width")));
            }
            if (detail.containsKey("height")) {
                height = Integer.parseInt(Objects.requireNonNull(detail.get("height")));
            }
        }
        if ( width > 0 && height > 0) {
            applyVideoSize(width, height);
        } else {
            needsVideoSize = true;
        }
        surfaceView.setVisibility(View.VISIBLE);

        // lastRxBytes is primed so the first poll, which runs immediately, measures from here.
        lastRxBytes = TrafficStats.getTotalRxBytes();
        scheduler = Executors.newScheduledThreadPool(1);
        // ui. 每秒更新一次
        tickFuture = scheduler.scheduleAtFixedRate(() -> updateNetworkSpeed(), 0, 1, TimeUnit.SECONDS);

        progressTask = () -> onProgressTick();
    }

    /**
     * Applies progressPercent: at 100 or more it moves to the next episode, otherwise it restarts
     * playback there and hides the panel and seek overlay. Outside dual-client mode with a source
     * loaded, the restart is only a seek.
     */
    public final void finishSeek() {
        if (progressPercent >= 100) {
            playNextEpisode();
        } else {
            stopPlayback();
            startPlayback();
            setControlsVisible(false);
            setSeekOverlayVisible(false);
        }
    }

    /**
     * Reads playtag from the film or current episode entry, which must contain it. For a series it
     * also sets durationSec from the duration entry and the title as "film - episode".
     */
    public final void loadPlayInfo() {
        Map<String, String> detail;
        if (productType == 0) {
            detail = filmDetail;
        } else {
            detail = episodeList.get(episodeIndex - episodeOffset);
            durationSec = Integer.parseInt(Objects.requireNonNull(detail.get("duration")));// 单位:秒
            tvTitle.setText(String.format("%s  -  %s", filmDetail.get("title"), detail.get("playname")));
        }
        String playtag = detail.get("playtag");
        if (playtag.startsWith("udp") || playtag.startsWith("relay")) {// 双引擎播放
            useDualClient = true;
            String source;
            if (playtag.startsWith("udp")) {
                useRelay = false;
                // The udp entry loses its first 6 characters and the relay entry its first 8; what
                // remains must have the form host:port/stream.
                source = detail.get("udp").substring(6);
            } else {
                useRelay = true;
                // 获取中继源
                source = detail.get("relay").substring(8);
            }
            // Example: "host:1234/live/a" gives streamAddress "live/a", relayHost "host" and
            // relayPort 1234; without a "/" or ":" substring throws.
            int pos = source.indexOf("/");
            String address = source.substring(0, pos);// 主机:端口
            streamAddress = source.substring(pos + 1);// 流地址
            pos = address.indexOf(":");
            relayHost = address.substring(0, pos);
            address = address.substring(relayHost.length() + 1);
            relayPort = Integer.parseInt(address);
        } else {
            useDualClient = false;
            isFileSource = playtag.startsWith("file");
        }
        // Clearing playUrl makes the next startPlayback build a new source instead of seeking.
        playUrl = null;
    }

    /**
     * Called from onPause. The position is playedSec plus tickCount, and one at or past the end is
     * stored as 0 so the title restarts; e.g. 1000 + 200 s of 3600 s stores 1200 * 100 / 3600 =
     * 33%. An unknown duration is taken as 7200 s, which also avoids dividing by zero. An existing
     * record for dbSource and filmId is updated, otherwise a full record is added.
     */
    public final void saveWatchHistory() {
        if (durationSec == 0) {
            durationSec = 2 * 60 * 60;
        }
        int playedLast = playedSec + tickCount;
        int progress = playedLast >= durationSec ? 0 : playedLast;
        progressPercent = progress * 100 / durationSec;
        boolean isRecorded = AppConfig.database.isRecorded(dbSource, filmId);
        String update = filmDetail.containsKey("remark") ? filmDetail.get("remark") : "";
        String intro = filmDetail.containsKey("type") ? filmDetail.get("type") : "";

        VodDatabase database = AppConfig.database;
        if (isRecorded) {
            database.updateRecord(dbSource, filmId, progressPercent, episodeIndex, update, System.currentTimeMillis());
        } else {
            database.addRecord(dbSource, productType, filmId, filmDetail.get("title"), filmDetail.get("pic"), playId,
                    update, intro, progressPercent, episodeIndex, System.currentTimeMillis());
        }
    }

    /**
     * Opens the settings layout with only the speed slider shown, preset to speedIndex; the index
     * at opening is captured for applySpeedChoice to compare. Does nothing while the speed label
     * is not visible.
     */
    public final void showSpeedDialog() {
        if (tvSpeedRate.getVisibility() != View.VISIBLE) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_play_settings, null);
        dialogView.findViewById(R.id.sep_bar).setVisibility(View.GONE);
        dialogView.findViewById(R.id.vg_track).setVisibility(View.GONE);
        RangeSlider speedSlider = dialogView.findViewById(R.id.speed_slider);
        speedSlider.setSelectedIndex(speedIndex);
        final float speedNum = speedSlider.getSelectedIndex();

        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) ->
                applySpeedChoice(speedNum, speedSlider, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Showing needs a known duration and a hidden panel; it refreshes the seek bar and labels from
     * playedSec + tickCount capped at durationSec and pins the panel, e.g. 1800 + 60 of 3600 s
     * gives 51%, left 1860 s and right -1740 s. Hiding only schedules autoHideControls in 3
     * seconds.
     */
    public final void setControlsVisible(boolean visible) {
        if (visible && panelControl.getVisibility() != View.VISIBLE && durationSec > 0) {
            int playedSec = this.playedSec + tickCount;
            if (playedSec > durationSec) {
                playedSec = durationSec;
            }
            progressPercent = playedSec * 100 / durationSec;
            seekBar.setProgress(progressPercent);// 进度条
            tvLeft.setText(AppUtils.formatTime(playedSec));
            playedSec = durationSec - playedSec;
            tvRight.setText(String.format("-%s", AppUtils.formatTime(playedSec)));
            controlsPinned = true;
            uiHandler.removeCallbacks(hideControlsTask);
            panelControl.setVisibility(View.VISIBLE);// 控制面板
        } else {
            if (!visible && panelControl.getVisibility() == View.VISIBLE) {
                controlsPinned = false;
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, 3000);
            }
        }
    }

    /**
     * Showing needs a known duration and a hidden overlay; it writes the target time from
     * progressPercent, clamped to 0..durationSec, and the signed seekDelta. Hiding sets the
     * overlay INVISIBLE.
     */
    @SuppressLint("SetTextI18n")
    public final void setSeekOverlayVisible(boolean visible) {
        if (visible && vgSeek.getVisibility() != View.VISIBLE && durationSec > 0) {
            int seekSec = progressPercent * durationSec / 100;
            if (seekSec < 0) {
                seekSec = 0;
            }
            if (seekSec > durationSec) {
                seekSec = durationSec;
            }
            tvTimeLeft.setText(AppUtils.formatTime(seekSec));
            String delta = (seekDelta >= 0 ? " / +" : " / -") + AppUtils.formatTime(Math.abs(seekDelta));
            tvTimeAdded.setText(delta);
            vgSeek.setVisibility(View.VISIBLE);
        } else {
            if (!visible && vgSeek.getVisibility() == View.VISIBLE) {// hide
                vgSeek.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Letterboxes the surface through its ConstraintLayout percent size using the real display
     * size. A 1280x720 video on a 1920x1200 screen is wider (1.78 > 1.6), so its height becomes
     * 1920*720/1280/1200 = 0.9 of the screen; a 640x480 video on 1920x1080 gets width
     * 1080*640/480/1920 = 0.75. Equal ratios leave the params unchanged.
     */
    public final void applyVideoSize(int videoWidth, int videoHeight) {
        needsVideoSize = false;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
        float videoRate = (float) videoWidth / (float) videoHeight;
        float screenRate = (float) screenWidth / (float) screenHeight;
        if (videoRate > screenRate) {// 视频更宽，填充宽度
            layoutParams.matchConstraintPercentHeight = (float) screenWidth * videoHeight / (float) videoWidth / (float) screenHeight;// 受限于宽（高短）
        } else if (videoRate < screenRate) {
            layoutParams.matchConstraintPercentWidth = (float) screenHeight * videoWidth / (float) videoHeight / (float) screenWidth;// 受限于高（宽短）
        }
        surfaceView.setLayoutParams(layoutParams);
    }

    // 更新播放条时间
    public final void updateTimeLabels() {
        tvLeft.setText(AppUtils.formatTime(durationSec * progressPercent / 100));
        tvRight.setText(String.format("-%s", AppUtils.formatTime(durationSec - (durationSec * progressPercent / 100))));
        playedSec = durationSec * progressPercent / 100;
    }

    // 更新进度条百分比 控制器进度条
    public final void syncSeekBar() {
        seekBar.setProgress(progressPercent);
    }

    /**
     * When AppConfig.initialized is false the layout is inflated by hand so the immersive
     * full-screen flags and a FullscreenVisibilityListener can be set on it. The screen is kept
     * on, and initViews runs before initPlayer because the player setup reads the fields it fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView;
        if (!AppConfig.initialized) {
            decorView = getLayoutInflater().inflate(R.layout.activity_vod_play, null);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            setContentView(decorView);
            decorView.setOnSystemUiVisibilityChangeListener(new FullscreenVisibilityListener(decorView));
        } else {
            setContentView(R.layout.activity_vod_play);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();

        initPlayer();
    }

    /**
     * Removes all pending handler work first so no tick or hide task runs after teardown; the
     * player is released here only if onBackPressed has not done it. The speed poll is cancelled
     * with interruption and both executors are shut down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        if (!playerReleased) {
            playerReleased = true;
            stopPlayback();
            if (!useDualClient) {
                player.stop();
            }
            player.release();
        }
        if (urlExecutor != null) {
            urlExecutor.shutdown();
        }
        tickFuture.cancel(true);
        scheduler.shutdown();
    }

    /**
     * Also reached from showErrorAndExit and from playNextEpisode past the last episode. Releases
     * the player before handing back to the dispatcher, sleeping 20 ms in between; an interrupt
     * during the sleep is printed and the flag restored.
     */
    @Override
    public void onBackPressed() {
        stopPlayback();
        if (!useDualClient) {
            player.stop();
        }
        player.release();
        playerReleased = true;
        try {
            Thread.sleep(20);// 释放中
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();// 恢复中断状态
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Left/right move progressPercent by 1, clamped to 0..100, and show and pin the panel;
            // the seek itself is applied by the delayed task posted in onKeyUp.
            case KeyEvent.KEYCODE_DPAD_LEFT:// 左键减少进度
                setControlsVisible(true);
                controlsPinned = true;
                progressPercent--;
                if (progressPercent < 0) {
                    progressPercent = 0;//最小0
                }
                syncSeekBar();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:// 右键增加进度
                setControlsVisible(true);
                controlsPinned = true;
                progressPercent++;
                if (progressPercent > 100) {
                    progressPercent = 100;// 最大不超过进度条
                }
                syncSeekBar();
                return true;
            case KeyEvent.KEYCODE_MENU:// 菜单键
                showSpeedDialog();
                return true;
            // The first event clears the long-press flag; the third and later repeats (repeat
            // count above 1) set it and open the speed dialog, and other Enter events fall through
            // to the default case.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.getRepeatCount() == 0) {
                    enterLongPressed = false;
                }
                if (event.getRepeatCount() > 1) {// 长按打开倍速设置
                    enterLongPressed = true;
                    showSpeedDialog();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int delay;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:// 左键减少进度
            case KeyEvent.KEYCODE_DPAD_RIGHT:// 右键增加进度
                // Each release cancels and reposts the task, so holding or tapping the key
                // repeatedly applies one seek 160 ms after the last release.
                uiHandler.removeCallbacks(seekEndTask);
                uiHandler.postDelayed(seekEndTask, 160);// 稍微等待，如果按键事件结束执行
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // A release that ended a long press is consumed without counting as a tap.
                if (enterLongPressed) {
                    enterLongPressed = false;
                    return true;
                }
                // The first release schedules handleTapCount after 300 ms; later releases inside
                // that window only raise tapCount.
                if (tapCount == 0) {
                    uiHandler.postDelayed(tapTask, 300);// 稍微等待，如果按键事件结束执行
                }
                tapCount++;
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:// 上键：音频延迟 +200
                // The compound assignment updates volumeOffset and passes the new value, e.g. two
                // up releases from 0 give 400.
                delay = volumeOffset += 200;
                player.setAudioDelay(delay);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:// 下键：音频延迟 -200
                delay = volumeOffset -= 200;
                player.setAudioDelay(delay);
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        inBackground = true;
        // The position is saved on every pause, including before the activity is destroyed.
        saveWatchHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch clears the scroll-seek state; lifting after a scroll applies it through
        // finishSeek. Every event then goes to the gesture detector, and false is returned.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// 0
                isSeeking = false;
                seekDelta = 0;
                break;
            case MotionEvent.ACTION_UP:// 1
                if (isSeeking) {
                    finishSeek();
                }
                break;
        }
        gestureDetector.onTouchEvent(event);// 传递事件
        return false;
    }

    /**
     * Receives DualClient status codes. Code 2 marks playback started for stall detection; codes
     * 100 and 101 map to the no-program message, and a mapped message is shown and the activity
     * closed on the UI thread. Codes without a case produce no action.
     */
    @Override
    public void tellMessage(int code) {
        String result = null;
        if (code == 2) {
            playbackStarted = true;
            return;
        } else {
            switch (code) {
                case 100:
                case 101:
                    result = getString(R.string.hint_no_program);
                    break;
                case 102: {// 鉴权失败
                    long now = System.currentTimeMillis();
                    if (now - 0L < 60 * 1000) {
                        return;
                    }
                    result = getString(R.string.hint_validation_error);
                    break;
                }
                case 4:
                case 103: {
                    long now = System.currentTimeMillis();
                    if (now - 0L < 60 * 1000) {
                        return;
                    }
                    result = getString(R.string.hint_offline_error);
                    break;
                }
            }
        }
        if (result != null) {
            String error = result;
            runOnUiThread(() -> showErrorAndExit(error));
        }
    }

    /**
     * Moves progressPercent by delta points, clamped to 0..100, and updates the seek bar, labels
     * and direction icon without starting playback; finishSeek applies the result. Does nothing
     * when the duration is unknown or delta is 0.
     */
    @SuppressLint("SetTextI18n")
    public final void seekByDelta(int delta) {
        if (durationSec == 0) return;
        if (delta != 0) {// 移动
            progressPercent = progressPercent + delta;
            if (progressPercent < 0) {
                progressPercent = 0;
            } else if (progressPercent > 100) {
                progressPercent = 100;
            }
            int seekSec = progressPercent * durationSec / 100;
            seekBar.setProgress(progressPercent);// 更新进度条
            tvLeft.setText(AppUtils.formatTime(seekSec));
            tvTimeLeft.setText(AppUtils.formatTime(seekSec));
            String delta2 = seekDelta >= 0 ? " / +" : " / -";
            delta2 += AppUtils.formatTime(Math.abs(seekDelta));
            tvTimeAdded.setText(delta2);
            ivSeek.setImageResource(seekDelta < 0 ? R.drawable.rewind : R.drawable.forward);
            ivSeek.setImageResource(delta >= 0 ? R.drawable.forward : R.drawable.rewind);
        }
    }

    /**
     * episodeNo is the next episode's position in episodeList; e.g. offset 3 and index 5 give 3,
     * so a list of 4 plays it and a list of 3 exits. For a series it loads the entry, restarts
     * from 0% through finishSeek and reports the new EPISODE_POSITION as the result; films always
     * exit through onBackPressed.
     */
    public final void playNextEpisode() {
        int episodeNo = episodeIndex + 1 - episodeOffset;
        if (productType == 1 && episodeNo < episodeList.size()) {
            episodeIndex = episodeIndex + 1;
            loadPlayInfo();
            progressPercent = 0;
            syncSeekBar();
            // 启动播放
            finishSeek();
            // 通知更新
            Intent intent = new Intent();
            intent.putExtra("EPISODE_POSITION", episodeIndex);// 自动播放下一集
            setResult(Activity.RESULT_OK, intent);
        } else {
            onBackPressed();
        }
    }

    /**
     * Maps touch gestures: a single tap toggles pause, long press and double tap open the speed
     * dialog, vertical flings shift the audio delay, and horizontal scrolls seek.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // 单点时调用
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            showSpeedDialog();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            showSpeedDialog();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Horizontal flings are passed on; a vertical one of more than 60 px downward adds 200
            // to the audio delay and one upward subtracts 200.
            if (Math.abs(velocityY) < Math.abs(velocityX)) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            if (e2.getY() - e1.getY() > 60) {
                volumeOffset += 200;
                player.setAudioDelay(volumeOffset);
            } else if (e1.getY() - e2.getY() > 60) {
                volumeOffset -= 200;
                player.setAudioDelay(volumeOffset);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (durationSec > 0) {
                setSeekOverlayVisible(true);
                isSeeking = true;
                // distanceX is negative when the finger moves right, so a rightward scroll seeks
                // forward: -40 px gives 40 * 100 / 4000 = 1 percent, and seekDelta grows by 1 *
                // 3600 / 100 = 36 s for an hour-long title. Steps under 40 px truncate to 0 and
                // move nothing.
                int delta = (int) (-distanceX * 100 / 4000);
                seekDelta += delta * durationSec / 100;
                seekByDelta(delta);
            }
            return false;
        }

    }
}
