/*
 * Song video player screen that plays entries from a database-backed queue, lets the user search
 * singers and songs with an on-screen keypad, and reports its state to a remote control page.
 * loadNextSong takes the next entry, parses its stream address and removes it from the stored
 * queue. startPlayback then asks DualClient for a local port and points the player at that
 * loopback URL. A main-thread Handler runs a one-second ticker that estimates the position and
 * detects stalls; it also receives numbered messages from the player and the singer adapter.
 * Searches and server fetches run on a cached thread pool and return results through
 * runOnUiThread, dropping them when the screen is gone or the keyword or singer has changed. Keys,
 * buttons, gestures and EventBus commands all drive the same pause, track, screen-size, next and
 * play-mode methods, and each change is pushed back with sendControlCommand.
 */
package com.torranex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.util.AppUtils;

import com.google.zxing.WriterException;
import app.mtv.adapter.GridAdapter;
import app.mtv.adapter.KeyAdapter;
import app.mtv.adapter.PeopleAdapter;
import app.mtv.adapter.SongAdapter;
import app.songdata.SongState;
import app.server.PlaylistServer;
import app.mtv.ui.BaseLocaleActivity;
import app.mtv.ui.KeypadClickListener;
import app.mtv.ui.PlayActivityClickListener;
import app.mtv.ui.PlayControlClickListener;
import app.mtv.ui.PlayerBackClickListener;
import app.mtv.ui.PlayerClickListener;
import app.mtv.ui.PlayerLockClickListener;
import app.mtv.ui.PlayerRefreshClickListener;
import app.mtv.ui.PlayerResetTask;
import app.mtv.ui.PlayerUiVisibilityListener;
import app.http.HttpRequest;
import app.player.ExoVideoPlayer;
import app.player.MpvPlayer;
import app.player.PlayerController;
import app.player.TrackInfo;

import barcode.android.encode.QrCodeEncoder;

import dnet.DualClient;
import dnet.ITellMessage;
import dnet.VideoClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Activity that owns the player, the playback queue, the search panels and the remote-control
 * sync. It also receives stream status codes from DualClient through ITellMessage.
 */
@SuppressWarnings("WeakerAccess")
public class MtvPlayActivity extends BaseLocaleActivity implements ITellMessage {

    public static final int ZERO_VALUE = 0;

    /**
     * Upcoming songs, reloaded wholesale from SongState.dbHelper.getPlaylist() after every change
     * and followed by playlistAdapter.notifyDataSetChanged(), so the database decides the order.
     * The song being played has already been removed from it by loadNextSong.
     */
    public final List<Map<String, String>> playlist = new ArrayList<>();
    /**
     * Posted 160 ms after a left/right key release and after a track toggle on a non-Exo player.
     * Every caller removes a pending copy first, so a burst of input leaves a single pending post.
     */
    public final Runnable seekCommitTask = new PlayerResetTask(this);
    /**
     * Backing lists for the singer, song and singer-song adapters; background tasks change them
     * only inside runOnUiThread blocks.
     */
    public final List<Map<String, String>> singers;
    public final List<Map<String, String>> songs;
    public final List<Map<String, String>> singerSongs;
    /**
     * 当前播放歌曲信息
     */
    public Map<String, String> currentSong;

    //是否接力
    public boolean isRelay;
    //接力主机信息
    public String relayHost;
    //接力端口
    public int port;
    /**
     * 是否全屏
     */
    public boolean isFullscreen;
    /**
     * Persisted under "IsOriginal" (default true); true selects the first audio track in
     * switchAudioTrack and false the second.
     */
    public boolean isOriginal;
    /**
     * Set by tellMessage(2) and cleared by startPlayback; stall detection in onProgressTick only
     * runs while it is true.
     */
    public boolean isPositionPolling;
    /**
     * 0 list, 1 single repeat, 2 list repeat, 3 random, as mapped in updatePlayModeUi; persisted
     * under "PlayMode".
     */
    public int playMode;
    /**
     * Time of the last first press of DPAD_DOWN; a second press within 2000 ms of it skips to the
     * next song.
     */
    public long lastNextPressTime;
    /**
     * 时长
     */
    public int durationMs;
    /**
     * 播放进度（百分比）
     */
    public int progressPercent;
    /**
     * 起播位置
     */
    public int seekOffset;
    /**
     * 起播后经过的秒数
     */
    public int tickCount;
    /**
     * 上次轮询到的播放位置
     */
    public long lastPosition;
    /**
     * Consecutive ticks on which the player reported an unchanged time position while playing.
     */
    public int stallCount;
    /**
     * Set once the player is released, so onDestroy does not stop and release it again after
     * onBackPressed already did.
     */
    private boolean isPlayerReleased;

    /**
     * Main-looper handler shared by the ticker, the delayed seek task, the player and the singer
     * adapter.
     */
    public Handler handler;
    /**
     * Bound to onProgressTick in initPlayer; re-posted one second ahead each time it runs, and
     * removed before every re-post so only one copy is pending.
     */
    public Runnable progressTicker;
    /**
     * Created at the end of initSearch and shut down in onDestroy; runs network searches,
     * singer-song fetches and remote adds.
     */
    public ExecutorService executor;
    public ViewGroup surfaceContainer;
    public SurfaceView surfaceView;
    /**
     * Built as an ExoVideoPlayer in initPlayer; toggleOriginal and message 102 also check for
     * other PlayerController types.
     */
    public PlayerController player;
    /**
     * True when the song record had no positive width and height, so the aspect is adjusted later
     * from the size the player reports.
     */
    public boolean hasPendingVideoSize;

    public ImageView seekIcon;
    public TextView timeLeftText;
    public TextView timeRightText;
    public ProgressBar seekBar;
    /**
     * Set by onScroll and cleared on ACTION_DOWN; on ACTION_UP it decides whether playback
     * restarts at the dragged percentage.
     */
    public boolean isScrolling;
    public ViewGroup seekContainer;
    public GestureDetector gestureDetector;

    public TextView pauseText;
    public ImageView pauseIcon;
    public TextView playModeText;
    public ImageView playModeIcon;
    public TextView originalText;
    public ImageView originalIcon;
    public TextView playingText;

    public SongAdapter playlistAdapter;
    public ImageView qrCodeView;

    public ViewGroup searchAllContainer;
    public ViewGroup singerSongContainer;
    /**
     * Keyword typed on the main search panel, saved when a singer is opened and restored by
     * showSingerList.
     */
    public String savedSearchKeyword;
    /**
     * Keyword shown in the input; onSongSearch drops a server result whose echoed keyword differs
     * from it.
     */
    public String searchKeyword;
    public TextView singerNumText;
    public TextView songNumText;
    public TextView inputText;
    /**
     * Id of the opened singer; a late server answer for a different singer is dropped against it.
     */
    public String currentSingerId;
    /**
     * Path part of the song's udp or relay address; stays null when the play tag is neither, and
     * startPlayback then does nothing.
     */
    public String streamPath;
    public PeopleAdapter singerAdapter;
    public RecyclerView singerRecycler;
    public SongAdapter singerSongAdapter;
    public RecyclerView singerSongRecycler;
    public SongAdapter songAdapter;

    /**
     * The three search lists are final, so the constructor creates them here; the keywords start
     * empty so they can be compared and restored without null checks.
     */
    public MtvPlayActivity() {
        new HttpRequest();
        searchKeyword = "";
        savedSearchKeyword = "";
        singers = new ArrayList<>();
        songs = new ArrayList<>();
        singerSongs = new ArrayList<>();
    }

    /**
     * Leaves fullscreen and the singer's song list first, so onBackPressed closes the screen.
     */
    private void showErrorAndExit(String message) {
        AppUtils.showLongToast(this, message);
        // Clearing the flag directly, without setFullscreen, leaves the surface size and the
        // control page as they are; it only makes onBackPressed skip its fullscreen branch and,
        // with the singer list hidden, take the closing branch.
        isFullscreen = false;
        singerSongContainer.setVisibility(View.INVISIBLE);
        onBackPressed();
    }

    /**
     * playCurrentSong calls this before startPlayback, so the previous DualClient stream is
     * stopped before a new vodStart.
     */
    public final void stopPlayback() {
        player.stop();
        DualClient.vodStop();
    }

    /**
     * Starts the DualClient stream at progressPercent and plays it through a loopback URL. It then
     * resets the position estimate and stall detection, restarts the ticker and reports isplaying
     * to the control page.
     */
    public final void startPlayback() {
        final String path = streamPath;
        // No udp or relay address was parsed for the current song, or playNext cleared it, so
        // there is nothing to start.
        if (path == null) return;

        // Playback needs every bit of the mask 0x801F set in SongState.pageIndex; otherwise the
        // value is shown in the toast and nothing starts.
        if ((SongState.pageIndex & 0x801F) != 0x801F) {
            AppUtils.showLongToast(this, String.format(getString(R.string.hint_client_state_error), SongState.pageIndex));
            return;
        }

        // A positive result is the local port that serves the stream; zero or less is an error
        // code, which is appended to the toast.
        int startResult = DualClient.vodStart(path, String.valueOf(port), progressPercent, this, 2);
        if (startResult <= 0) {
            String description;
            // Codes of -1000 or below get one message, and codes from -999 to 0 the no-program
            // message.
            if (startResult <= -1000) description = getString(R.string.hint_master_or_option_error);
            else description = getString(R.string.hint_no_program);
            AppUtils.showLongToast(this, description + startResult);
            return;
        }

        String playbackUrl = "http://127.0.0.1:" + startResult;
        player.setSource(playbackUrl);
        player.start();

        // Start position in the same unit as durationMs: a duration of 240 at 50 percent gives an
        // offset of 120, and tickCount is added to it later to estimate the position.
        seekOffset = durationMs * progressPercent / 100;
        // The ticker is removed before posting, so a restart never leaves two tickers running.
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, 1000);

        // A new stream starts the counters from zero; polling waits for tellMessage(2) before
        // stall checks resume.
        tickCount = 0;
        isPositionPolling = false;
        stallCount = 0;
        lastPosition = 0;

        // The pause button shows its pause state, because playback is running again.
        pauseText.setText(R.string.txt_mtv_pause);
        pauseIcon.setImageResource(R.drawable.mtv_pause);
        sendControlCommand("isplaying", "true");
    }

    /**
     * Removing the ticker stops tickCount, so the position estimate seekOffset + tickCount freezes
     * during the pause.
     */
    public final void pausePlayback() {
        player.pause();
        DualClient.vodPause();
        handler.removeCallbacks(progressTicker);
    }

    /**
     * The DualClient stream resumes before the player, and the ticker is restarted so tickCount
     * advances again.
     */
    public final void resumePlayback() {
        DualClient.vodResume();
        player.resume();
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, 1000);
    }

    /**
     * Shows the seek bar at the estimated position, or hides it. It does nothing when the bar is
     * already in the requested state or the duration is unknown. The percentage is recomputed only
     * when the bar first appears; after that, seekBy moves it.
     */
    public final void showSeekBar(boolean show) {
        int visibility;
        if (show && seekContainer.getVisibility() != View.VISIBLE && durationMs > 0) {
            // Estimated position, capped at the duration. With seekOffset 120, tickCount 30 and a
            // duration of 240, it is 150, so progressPercent becomes 150 * 100 / 240 = 62.
            int seconds = seekOffset + tickCount;
            if (seconds > durationMs) seconds = durationMs;

            progressPercent = seconds * 100 / durationMs;
            timeLeftText.setText(AppUtils.formatTime(seconds));
            seekBar.setProgress(progressPercent);
            visibility = View.VISIBLE;
        } else if (!show && seekContainer.getVisibility() == View.VISIBLE) {
            visibility = View.INVISIBLE;
        } else {
            // The bar is already in the requested state, or the duration is zero, which would
            // divide by zero above.
            return;
        }

        seekBar.setVisibility(visibility);
        seekContainer.setVisibility(visibility);
    }

    /**
     * Moves progressPercent by delta points, clamped to 0..100, and updates the bar, the time
     * label and the direction icon. Playback does not move until playCurrentSong restarts the
     * stream at the new percentage.
     */
    public final void seekBy(int delta) {
        if (durationMs == 0 || delta == 0) return;

        progressPercent += delta;
        if (progressPercent < 0) progressPercent = 0;
        else if (progressPercent > 100) progressPercent = 100;

        // For example, with a duration of 240, moving from 62 by +5 gives 67 percent and a time of
        // 240 * 67 / 100 = 160.
        int seekMs = durationMs * progressPercent / 100;
        seekBar.setProgress(progressPercent);
        timeLeftText.setText(AppUtils.formatTime(seekMs));
        seekIcon.setImageResource(delta < 0 ? R.drawable.rewind : R.drawable.forward);
    }

    /**
     * Advances playback. In single-repeat mode (1), an automatic call (userInitiated false) keeps
     * currentSong, so loadNextSong only resets progressPercent and the same song restarts from 0.
     * Any other call clears the current song and takes the next one from the queue.
     */
    public final void playNext(boolean userInitiated) {
        boolean shouldReplay = playMode != 1 || userInitiated;
        if (!shouldReplay) {
            loadNextSong();
            playCurrentSong();
            return;
        }

        // Checked before loadNextSong, which removes the chosen song from the queue; if the queue
        // was already empty, the screen stops, leaves fullscreen and reports that this was the
        // last song.
        boolean hasMore = !playlist.isEmpty();
        currentSong = null;
        streamPath = null;
        loadNextSong();
        if (!hasMore) {
            stopPlayback();
            // setFullscreen(true) shrinks the surface and clears isFullscreen.
            if (isFullscreen) setFullscreen(true);
            AppUtils.showLongToast(this, R.string.hint_mtv_last_song);
            return;
        }
        playCurrentSong();
    }

    /**
     * Pick the song to play and read its stream address and video info
     */
    public final void loadNextSong() {
        // Every new or repeated song starts from the beginning; playCurrentSong passes this value
        // to vodStart.
        progressPercent = 0;
        // Nothing to play: the label shows the "none" text and the control page gets an empty
        // current song.
        if (playlist.isEmpty() && currentSong == null) {
            playingText.setText(String.format(getString(R.string.txt_mtv_playing), getString(R.string.txt_mtv_none)));
            sendControlCommand("currentsong", "");
            return;
        }
        // A song is still set (single repeat, or replay), so it is kept as is.
        if (currentSong != null) return;

        Map<String, String> song;
        // Random mode picks any index when there are at least two entries; otherwise the head of
        // the queue is played.
        if (playMode == 3 && playlist.size() > 1) {
            int index = new Random().nextInt(playlist.size());
            song = playlist.get(index);
        } else {
            song = playlist.get(0);
        }
        currentSong = song;

        String songName = currentSong.get("songname");
        playingText.setText(String.format(getString(R.string.txt_mtv_playing), songName));
        sendControlCommand("currentsong", songName);

        String playTag = currentSong.get("playtag");
        if (playTag.startsWith("udp") || playTag.startsWith("relay")) {
            String address;
            int prefixLength;
            // strip the "udp://" or "relay://" prefix
            if (playTag.startsWith("udp")) {
                isRelay = false;
                address = currentSong.get("udp");
                prefixLength = 6;
            } else {
                isRelay = true;
                address = currentSong.get("relay");
                prefixLength = 8;
            }
            String hostAndPath = address.substring(prefixLength);
            int slash = hostAndPath.indexOf("/");
            String hostPort = hostAndPath.substring(0, slash);
            streamPath = hostAndPath.substring(slash + 1);
            relayHost = hostPort.substring(0, hostPort.indexOf(":"));
            port = Integer.parseInt(hostPort.substring(relayHost.length() + 1));
        }

        // requireNonNull throws when the record lacks duration, width, height or id, and parseInt
        // throws on a non-numeric value.
        durationMs = Integer.parseInt(Objects.requireNonNull(currentSong.get("duration")));
        timeRightText.setText(String.format("/ %s", AppUtils.formatTime(durationMs)));

        int width = Integer.parseInt(Objects.requireNonNull(currentSong.get("width")));
        int height = Integer.parseInt(Objects.requireNonNull(currentSong.get("height")));
        // A zero or negative size cannot give an aspect ratio, so the adjustment waits for the
        // player's reported size in updateProgress.
        if (width > 0 && height > 0) adjustVideoAspect(width, height);
        else hasPendingVideoSize = true;

        int id = Integer.parseInt(Objects.requireNonNull(currentSong.get("id")));
        // The chosen song leaves the stored queue by its row id; in list-repeat mode (2) it is
        // added back with the current time, so it comes around again.
        SongState.dbHelper.removeFromPlaylist(id);
        if (playMode == 2) AppUtils.addToPlaylist(currentSong, false, System.currentTimeMillis());

        // The in-memory queue is reloaded after the removal, so the view no longer lists the
        // playing song.
        playlist.clear();
        playlist.addAll(SongState.dbHelper.getPlaylist());
        playlistAdapter.notifyDataSetChanged();
        // Every song picked here is recorded, or has its time refreshed, in the record table.
        saveToHistory();
    }

    /**
     * Runs on handler message 102. It fills in values the song record lacked, using what the
     * player reports.
     */
    public final void updateProgress() {
        long dur = player.getDuration();
        int width = player.getVideoWidth();
        int height = player.getVideoHeight();

        // Only when the record gave no duration: the player's value is adopted and the start
        // offset is recomputed from the current percentage.
        if (durationMs <= 0 && dur > 0) {
            durationMs = (int) dur;
            seekOffset = durationMs * progressPercent / 100;
        }
        // 视频尺寸未知时按播放器报告的尺寸调整画面
        if (hasPendingVideoSize && width > 0 && height > 0) adjustVideoAspect(width, height);
    }

    /**
     * Runs every second while playing. It advances tickCount and, once DualClient has reported
     * code 2, watches for a frozen time position.
     */
    private void onProgressTick() {
        ++tickCount;

        // Ticks that arrive after destruction stop here, so the ticker is not re-posted.
        if (isDestroyed()) return;
        if (isPositionPolling) {
            if (player.isPlaying()) {
                // The check runs before the counter update. The position is unchanged on tick 1
                // (count 1) and tick 2 (count 2), so tick 3 skips to the next song as an automatic
                // advance.
                if (stallCount >= 2) playNext(false);
                if (player.getTimePos() == lastPosition) ++stallCount;
                else stallCount = 0;
            }

            lastPosition = player.getTimePos();
        }

        // Re-armed for the next second; startPlayback, pausePlayback and onDestroy are the ones
        // that remove it.
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, 1000);
    }

    private void showNoSearchResult() {
        AppUtils.showLongToast(this, R.string.hint_mtv_no_search_result);
    }

    /**
     * Empties both search result lists and resets their counters to 0; used when the keyword
     * becomes empty.
     */
    public final void clearSearchResults() {
        singers.clear();
        singerAdapter.notifyDataSetChanged();
        singerNumText.setText(String.format(getString(R.string.txt_mtv_singer_num), 0));

        songs.clear();
        songAdapter.notifyDataSetChanged();
        songNumText.setText(String.format(getString(R.string.txt_mtv_song_num), 0));
    }

    /**
     * Switches from the search panels to the singer's song list. The typed keyword is saved so
     * that going back restores it, and the input is cleared for searching within the singer.
     */
    private void selectSinger(TextView txt, int position) {
        searchAllContainer.setVisibility(View.INVISIBLE);
        singerSongContainer.setVisibility(View.VISIBLE);
        inputText.setText("");
        savedSearchKeyword = searchKeyword;
        searchKeyword = "";

        Map<String, String> info = singers.get(position);
        txt.setText(info.get("name"));
        currentSingerId = info.get("id");

        // Songs already stored locally are shown at once. Otherwise the list is emptied and filled
        // later by loadSingerSongs on the executor.
        if (SongState.dbHelper.hasSinger(currentSingerId)) {
            //get singer's songs from local database
            List<Map<String, String>> songList = SongState.dbHelper.getSongsBySinger(currentSingerId);

            singerSongs.clear();
            singerSongs.addAll(songList);
            singerSongAdapter.notifyDataSetChanged();
            // Focus is requested 20 ms later, after the adapter change has been posted to the
            // list.
            singerSongRecycler.postDelayed(this::focusSingerSongList, 20);
        } else {
            //get singer's songs from remote server
            singerSongs.clear();
            singerSongAdapter.notifyDataSetChanged();
            loadPlayUrl(currentSingerId, info.get("playurl"));
        }
    }

    private void focusSingerSongList() {
        singerSongRecycler.requestFocus();
    }

    /**
     * Runs on the executor. It fetches the singer's songs and hands them to the UI thread.
     */
    private void loadSingerSongs(String playUrl, String peopleId) {
        String api = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                SongState.ktvBaseUrl + playUrl,
                SongState.userName, SongState.password, SongState.androidId, "cn", 506);
        String result = VideoClient.getStaticData(api);
        if (isDestroyed()) return;
        // A result starting with '-' or '+' is treated as an error text and shown after the
        // network hint.
        if (result.startsWith("-") || result.startsWith("+")) {
            runOnUiThread(() -> showSearchNetworkError(result));
            return;
        }

        List<Map<String, String>> singerSongList = AppUtils.parseSingerSongs(result, peopleId);
        // A null parse result, or an answer for a singer that is no longer open, is dropped.
        if (singerSongList == null) return;
        if (!peopleId.equals(currentSingerId)) return;

        runOnUiThread(() -> {
            // The singer-song panel may have been closed while the request ran; the list is only
            // replaced while it is still showing.
            if (singerSongContainer.getVisibility() != View.INVISIBLE) {
                singerSongs.clear();
                singerSongs.addAll(singerSongList);
                refreshSingerSongList();
            }
        });
    }

    private void refreshSingerSongList() {
        singerSongAdapter.notifyDataSetChanged();
        singerSongRecycler.requestFocus();
    }

    private void showSearchNetworkError(String result) {
        AppUtils.showLongToast(this, getString(R.string.hint_check_network) + result);
    }

    /**
     * Runs on the executor. It asks the server to add the song and, if AppUtils.checkAddResult
     * accepts the reply, updates the queue and the song row on the UI thread.
     */
    private void addSongToPlaylist(String songNumber, int position) {
        String api = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                SongState.ktvBaseUrl + songNumber,
                SongState.userName, SongState.password, SongState.androidId, "cn", 506);
        String result = VideoClient.getStaticData(api);
        if (isDestroyed()) return;
        if (result.startsWith("-") || result.startsWith("+")) {
            runOnUiThread(this::showAddPlaylistError);
            return;
        }

        if (AppUtils.checkAddResult(result, true)) {
            runOnUiThread(() -> onAddedToPlaylist(position));
        }
    }

    private void showAddPlaylistError() {
        AppUtils.showToast(this, R.string.hint_mtv_add_playlist_error);
    }

    /**
     * Payload 1 on the song row accompanies an add, as payload 2 accompanies a removal elsewhere
     * in this class.
     */
    private void onAddedToPlaylist(int position) {
        refreshPlaylistAndSync();
        songAdapter.notifyItemChanged(position, 1);
        AppUtils.showToast(this, R.string.hint_mtv_add_playlist_done);
    }

    /**
     * Toggles a singer song in the queue: a song already queued is deleted, otherwise it is added
     * with the current time. refreshPlaylistAndSync may then start playback if this made the
     * queue's only entry.
     */
    private void onSingerSongClicked(int position) {
        Map<String, String> song = singerSongs.get(position);
        int resId;
        String songNumber = song.get("songnumber");

        if (SongState.dbHelper.isInPlaylist(songNumber)) {
            SongState.dbHelper.deleteFromPlaylist(songNumber);
            playlist.clear();
            playlist.addAll(SongState.dbHelper.getPlaylist());
            playlistAdapter.notifyDataSetChanged();
            singerSongAdapter.notifyItemChanged(position, 2);
            resId = R.string.hint_mtv_del_playlist_done;
        } else {
            AppUtils.addToPlaylist(song, false, System.currentTimeMillis());
            refreshPlaylistAndSync();
            singerSongAdapter.notifyItemChanged(position, 1);
            resId = R.string.hint_mtv_add_playlist_done;
        }
        AppUtils.showToast(this, resId);
    }

    /**
     * Three paths: a queued song is removed; a song stored locally is added from its local record;
     * any other song is added through the server using its playid.
     */
    private void onSongClicked(int index) {
        Map<String, String> song = songs.get(index);
        String songNumber = song.get("songnumber");

        if (SongState.dbHelper.isInPlaylist(songNumber)) {
            SongState.dbHelper.deleteFromPlaylist(songNumber);
            playlist.clear();
            playlist.addAll(SongState.dbHelper.getPlaylist());
            playlistAdapter.notifyDataSetChanged();
            songAdapter.notifyItemChanged(index, 2);
            AppUtils.showToast(this, R.string.hint_mtv_del_playlist_done);
        } else if (SongState.dbHelper.hasSingleSong(songNumber)) {
            Map<String, String> info = SongState.dbHelper.getSingleSong(songNumber);

            AppUtils.addToPlaylist(info, false, System.currentTimeMillis());
            refreshPlaylistAndSync();
            AppUtils.showToast(this, R.string.hint_mtv_add_playlist_done);
            songAdapter.notifyItemChanged(index, 1);
        } else addSongByNumber(song.get("playid"), index);
    }

    /**
     * Long-click handler of the queue list; it deletes the row by id and reloads the queue.
     */
    private void removeFromPlaylist(int index) {
        Map<String, String> song = playlist.get(index);
        SongState.dbHelper.removeFromPlaylist(Integer.parseInt(Objects.requireNonNull(song.get("id"))));
        playlist.clear();
        playlist.addAll(SongState.dbHelper.getPlaylist());
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * Click handler of the queue list. A counter stored under "TopIndex" in the "config"
     * preferences is increased by one and written to the song's row, so each move gives that song
     * the newest value.
     */
    private void moveToTop(int index) {
        Map<String, String> song = playlist.get(index);
        SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        int topIndex = config.getInt("TopIndex", 0);

        AppUtils.putInt(this, "TopIndex", ++topIndex);
        SongState.dbHelper.setTopIndex(Integer.parseInt(Objects.requireNonNull(song.get("id"))), topIndex);

        playlist.clear();
        playlist.addAll(SongState.dbHelper.getPlaylist());
        playlistAdapter.notifyDataSetChanged();
        AppUtils.showToast(this, R.string.hint_mtv_moved_to_top);
    }

    private void refreshSingerList() {
        singerAdapter.notifyDataSetChanged();
        singerNumText.setText(String.format(getString(R.string.txt_mtv_singer_num), singers.size()));
    }

    private void refreshSongList() {
        songAdapter.notifyDataSetChanged();
        songNumText.setText(String.format(getString(R.string.txt_mtv_song_num), songs.size()));
    }

    /**
     * Shows the label and icon for playMode and reports the mode name to the control page.
     */
    public final void updatePlayModeUi() {
        int textResId, iconResId;
        String modeValue;

        switch (playMode) {
            // Any value outside 0..3 falls through to list mode.
            default:
            case 0:
                textResId = R.string.txt_mtv_mode_list;
                iconResId = R.drawable.mtv_mode_list;
                modeValue = "playmode_list";
                break;
            case 1:
                textResId = R.string.txt_mtv_mode_single_repeat;
                iconResId = R.drawable.mtv_mode_single_repeat;
                modeValue = "playmode_single_repeat";
                break;
            case 2:
                textResId = R.string.txt_mtv_mode_list_repeat;
                iconResId = R.drawable.mtv_mode_list_repeat;
                modeValue = "playmode_list_repeat";
                break;
            case 3:
                textResId = R.string.txt_mtv_mode_random;
                iconResId = R.drawable.mtv_mode_random;
                modeValue = "playmode_random";
                break;
        }
        playModeText.setText(textResId);
        playModeIcon.setImageResource(iconResId);
        sendControlCommand("playmode", modeValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unless SongState.isLoading is set, the layout is inflated with immersive fullscreen
        // flags, and a listener is attached for system UI visibility changes.
        if (SongState.isLoading) {
            setContentView(R.layout.activity_mtv_play);
        } else {
            View decorView = getLayoutInflater().inflate(R.layout.activity_mtv_play, null);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            setContentView(decorView);
            decorView.setOnSystemUiVisibilityChangeListener(new PlayerUiVisibilityListener(decorView));
        }

        Window window = getWindow();
        // The screen stays on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initPlayer();
        initControls();
        initSearch();
    }

    @SuppressWarnings("WeakerAccess")
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = surfaceView;
            int[] surfaceBounds = new int[2];
            view.getLocationOnScreen(surfaceBounds);
            int surfaceLeft = surfaceBounds[0];
            int surfaceTop = surfaceBounds[1];

            // The tap must fall strictly inside the surface's on-screen bounds; passing
            // isFullscreen as the argument shrinks the surface when it is enlarged and enlarges it
            // otherwise.
            boolean hasHorizontalHit = e.getX() > surfaceLeft && e.getX() < surfaceLeft + view.getWidth();
            boolean hasVerticalHit = e.getY() > surfaceTop && e.getY() < surfaceTop + view.getHeight();
            if (hasHorizontalHit && hasVerticalHit) setFullscreen(isFullscreen);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The drag distance becomes percentage points at 100 per 1000 pixels; dragging 25
            // pixels to the right gives distanceX -25 and +2 points, since the cast truncates 2.5.
            if (isFullscreen && durationMs > 0) {
                showSeekBar(true);
                isScrolling = true;
                seekBy((int) (-distanceX * 100 / 1000));
            }
            return false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (!isPlayerReleased) {
            stopPlayback();
            player.release();
            isPlayerReleased = true;
        }
        resetRemoteControl();
        executor.shutdown();
    }

    @Override
    public void onBackPressed() {
        if (isFullscreen) setFullscreen(true);
        else if (singerSongContainer.getVisibility() == View.VISIBLE) showSingerList();
        else {
            stopPlayback();
            player.release();
            isPlayerReleased = true;
            // Blocks the UI thread for 20 ms after release; if interrupted, the interrupt flag is
            // restored and closing continues.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFullscreen) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                showSeekBar(true);
                seekBy(-1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                showSeekBar(true);
                seekBy(1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                toggleOriginal();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // 两秒内连按两次才切到下一首
                if (System.currentTimeMillis() - lastNextPressTime < 2000) playNext(true);
                else {
                    // The first press only records the time and shows a hint.
                    lastNextPressTime = System.currentTimeMillis();
                    AppUtils.showToast(this, R.string.hint_mtv_next_song);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isFullscreen) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                handler.removeCallbacks(seekCommitTask);
                handler.postDelayed(seekCommitTask, 160);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                togglePlayPause();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            setFullscreen(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Register for remote control events
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so remote commands are only handled while the
        // screen is started.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregister from remote control events
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(@NonNull final PlaylistServer.QueueEvent event) {
        if (event.type == 0) {
            refreshPlaylistAndSync();
            return;
        }
        // Any other type is ignored.
        if (event.type != 1) return;

        String command = (String) event.data;
        switch (command) {
            case "pause":
                if (player.isPlaying()) togglePlayPause();
                return;
            case "resume":
                if (!player.isPlaying()) togglePlayPause();
                return;
            case "original_on":
                if (!isOriginal) toggleOriginal();
                return;
            case "original_off":
                if (isOriginal) toggleOriginal();
                return;
            case "fullscreen":
                if (!isFullscreen) setFullscreen(false);
                return;
            case "halfscreen":
                if (isFullscreen) setFullscreen(true);
                return;
            case "next":
                playNext(true);
                return;
            case "replay":
                // Replay keeps currentSong, so loadNextSong only resets progressPercent and the
                // same song restarts from 0.
                loadNextSong();
                playCurrentSong();
                return;
            // The play-mode cases persist the mode and break to updatePlayModeUi; every other case
            // returns early.
            case "playmode_list":
                playMode = 0;
                AppUtils.putInt(this, "PlayMode", playMode);
                break;
            case "playmode_single_repeat":
                playMode = 1;
                AppUtils.putInt(this, "PlayMode", playMode);
                break;
            case "playmode_list_repeat":
                playMode = 2;
                AppUtils.putInt(this, "PlayMode", playMode);
                break;
            case "playmode_random":
                playMode = 3;
                AppUtils.putInt(this, "PlayMode", playMode);
                break;
            default:
                return;
        }
        updatePlayModeUi();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isScrolling = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isScrolling) playCurrentSong();
                break;
            default:
                break;
        }

        gestureDetector.onTouchEvent(event);
        return false;
    }

    public final void playCurrentSong() {
        showSeekBar(false);
        // At 100 percent, for example after dragging to the end, the song counts as finished and
        // an automatic next is taken; otherwise the stream restarts at progressPercent.
        if (progressPercent >= 100) playNext(false);
        else {
            stopPlayback();
            startPlayback();
        }
    }

    /**
     * Switches between the original and the accompaniment track. The labels, toast and control
     * command are chosen from the old value before the flag flips, and the new value is persisted
     * before switchAudioTrack uses it.
     */
    public final void toggleOriginal() {
        String originalMode;

        if (isOriginal) {
            originalText.setText(R.string.txt_mtv_original_off);
            originalIcon.setImageResource(R.drawable.mtv_original_off);
            AppUtils.showToast(this, R.string.hint_mtv_original_off);

            originalMode = "false";
        } else {
            originalText.setText(R.string.txt_mtv_original_on);
            originalIcon.setImageResource(R.drawable.mtv_original_on);
            AppUtils.showToast(this, R.string.hint_mtv_original_on);

            originalMode = "true";
        }
        sendControlCommand("isoriginal", originalMode);

        isOriginal = !isOriginal;
        AppUtils.putBoolean(this, "IsOriginal", isOriginal);
        switchAudioTrack();
        // A player other than ExoVideoPlayer gets the stream restarted through seekCommitTask at
        // the current estimated position, after the track change.
        if (!(player instanceof ExoVideoPlayer)) {
            // 记录当前进度后延迟提交
            int seekTime = seekOffset + tickCount;
            if (seekTime > durationMs) seekTime = durationMs;
            if (durationMs > 0) progressPercent = seekTime * 100 / durationMs;

            handler.removeCallbacks(seekCommitTask);
            handler.postDelayed(seekCommitTask, 160);
        }
    }

    public final void switchAudioTrack() {
        // Does nothing unless the player reports at least two audio tracks.
        List<TrackInfo> tracks = player.getAudioTracks();
        if (tracks == null || tracks.size() < 2) return;
        // 原唱用第一条音轨，伴唱用第二条
        player.setAudioTrack(tracks.get(isOriginal ? 0 : 1).id);
        player.getAudioTracks().toString();
    }

    /**
     * Passing true shrinks the surface container to 38 percent of its constraints and clears
     * isFullscreen; passing false restores 100 percent and sets it. The new state is reported to
     * the control page.
     */
    public final void setFullscreen(boolean fullscreen) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) surfaceContainer.getLayoutParams();
        float scale = fullscreen ? 0.38f : 1.0f;
        params.matchConstraintPercentWidth = scale;
        params.matchConstraintPercentHeight = scale;
        surfaceContainer.setLayoutParams(params);

        isFullscreen = !fullscreen;
        sendControlCommand("isfullscreen", isFullscreen ? "true" : "false");
    }

    /**
     * Scale the surface so the video keeps its aspect ratio on screen
     */
    public final void adjustVideoAspect(int videoWidth, int videoHeight) {
        // Cleared first, so a later updateProgress does not adjust the aspect again.
        hasPendingVideoSize = false;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Real metrics include areas hidden by system bars, matching the immersive layout.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();

        // A wider video keeps full width and shrinks its height share; a narrower one keeps full
        // height and shrinks its width share. Equal ratios keep both full. A 720x576 video on a
        // 1920x1080 screen gets width share 1080*720/576/1920 ≈ 0.70. Both sizes must be positive,
        // which the callers check.
        float videoAspect = (float) videoWidth / videoHeight;
        float screenAspect = (float) widthPixels / heightPixels;
        params.matchConstraintPercentWidth = 1.0f;
        params.matchConstraintPercentHeight = 1.0f;
        if (videoAspect > screenAspect)
            params.matchConstraintPercentHeight = (float) widthPixels * videoHeight / videoWidth / heightPixels;
        else if (videoAspect < screenAspect)
            params.matchConstraintPercentWidth = (float) heightPixels * videoWidth / videoHeight / widthPixels;

        surfaceView.setLayoutParams(params);
    }

    @SuppressLint("HandlerLeak")
    public final void initPlayer() {
        // Message 1 refreshes one singer row, 100 plays the current song, 101 stops playback, and
        // 102 fills in the duration and size, selects the audio track and resumes at normal speed.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        // 歌手头像已加载，歌手列表未变化时刷新对应项
                        int i = msg.arg1;
                        String pic = (String) msg.obj;
                        // The row is refreshed only if index arg1 still exists and still has the
                        // same picture, since the list may have changed since the message was
                        // sent.
                        if (i < singers.size()) {
                            Map<String, String> singer = singers.get(i);
                            if (Objects.requireNonNull(singer.get("pic")).equals(pic)) singerAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                    case 100:
                        playCurrentSong();
                        break;
                    case 101:
                        stopPlayback();
                        break;
                    case 102:
                        updateProgress();
                        switchAudioTrack();
                        player.setSpeed(1.0f);
                        // An MpvPlayer is paused before the resume call, which the other players
                        // skip.
                        if (player instanceof MpvPlayer) player.pause();
                        player.resume();
                        break;
                    default:
                        break;
                }
            }
        };

        surfaceContainer = findViewById(R.id.vg_surface);
        surfaceView = findViewById(R.id.sv_exo);
        player = new ExoVideoPlayer(this, surfaceView, null, handler);

        progressTicker = this::onProgressTick;
    }

    @SuppressLint("SetTextI18n")
    public final void initControls() {
        ViewGroup pauseTrigger = findViewById(R.id.vg_pause);
        pauseTrigger.setOnClickListener(new PlayerRefreshClickListener(this));
        pauseText = findViewById(R.id.tv_pause);
        pauseIcon = findViewById(R.id.iv_pause);

        ViewGroup originalTrigger = findViewById(R.id.vg_original);
        originalTrigger.setOnClickListener(new PlayerBackClickListener(this));
        originalText = findViewById(R.id.tv_original);
        originalIcon = findViewById(R.id.iv_original);
        SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        // The saved track choice is applied to the labels and reported to the control page; the
        // player track itself is set by switchAudioTrack on message 102 or a toggle.
        isOriginal = config.getBoolean("IsOriginal", true);
        originalText.setText(isOriginal ? R.string.txt_mtv_original_on : R.string.txt_mtv_original_off);
        originalIcon.setImageResource(isOriginal ? R.drawable.mtv_original_on : R.drawable.mtv_original_off);
        sendControlCommand("isoriginal", isOriginal ? "true" : "false");

        ViewGroup replayTrigger = findViewById(R.id.vg_replay);
        replayTrigger.setOnClickListener(new PlayControlClickListener(this));

        ViewGroup nextTrigger = findViewById(R.id.vg_next);
        nextTrigger.setOnClickListener(new PlayerClickListener(this));
        playMode = config.getInt("PlayMode", 0);

        ViewGroup playModeTrigger = findViewById(R.id.vg_play_mode);
        playModeText = findViewById(R.id.tv_play_mode);
        playModeIcon = findViewById(R.id.iv_play_mode);
        updatePlayModeUi();
        playModeTrigger.setOnClickListener(this::togglePlayMode);

        ViewGroup fullscreenTrigger = findViewById(R.id.vg_fullscreen);
        fullscreenTrigger.setOnClickListener(new PlayerLockClickListener(this));
        playingText = findViewById(R.id.tv_playing);
        playlist.addAll(SongState.dbHelper.getPlaylist());

        playlistAdapter = new SongAdapter(playlist, false);
        // In the queue list, a click moves the song to the top and a long click removes it.
        playlistAdapter.setOnItemClickListener(position -> moveToTop(position));
        playlistAdapter.setOnItemLongClickListener(position -> removeFromPlaylist(position));
        RecyclerView episodeRecycler = findViewById(R.id.rv_episode);
        episodeRecycler.setAdapter(playlistAdapter);

        seekContainer = findViewById(R.id.vg_seek);
        seekIcon = findViewById(R.id.iv_seek);
        timeLeftText = findViewById(R.id.tv_time_left);
        timeRightText = findViewById(R.id.tv_time_right);
        seekBar = findViewById(R.id.pb_seek);
        qrCodeView = findViewById(R.id.iv_qrcode);

        // An empty queue shows a QR code of the control page URL, a 72 dp image; if encoding
        // fails, the view keeps its layout image. refreshPlaylistAndSync hides the code once a
        // song arrives.
        if (playlist.isEmpty()) {
            String url = String.format(Locale.ENGLISH, "http://%s:%d", PlaylistServer.baseDir, 21119);
            QrCodeEncoder writer = new QrCodeEncoder(url, null, "TEXT_TYPE", AppUtils.dpToPx(72.0f));
            try {
                Bitmap bmpBarCode = writer.encode();
                qrCodeView.setImageBitmap(bmpBarCode);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            qrCodeView.setVisibility(View.GONE);
        }
        // Picks and prepares the first song; it only fills fields and labels and does not start
        // playback.
        loadNextSong();

        gestureDetector = new GestureDetector(this, new GestureListener());

        TextView dualState = findViewById(R.id.tv_dual_state);
        // When the DualClient state lacks a bit of the mask that startPlayback requires, it is
        // shown in hex.
        int ks = SongState.pageIndex;
        if ((ks & 0x801F) != 0x801F) dualState.setText(String.format("State %x", ks));
        else dualState.setVisibility(View.GONE);
    }

    /**
     * Posts {"cmd":"set", name: value} as JSON to the /control path on PlaylistServer.baseDir at
     * port 21119; the second parameter is the value, whatever the key.
     */
    public final void sendControlCommand(String name, String currentSong) {
        HttpRequest httpUtil = new HttpRequest();
        String url = String.format(Locale.ENGLISH, "http://%s:%d/control", PlaylistServer.baseDir, 21119);
        HashMap<String, String> params = new HashMap<>();
        params.put("cmd", "set");
        params.put(name, currentSong);

        JSONObject jsonObject = new JSONObject(params);
        httpUtil.url = url;
        httpUtil.post(jsonObject.toString());
    }

    /**
     * Sends one combined set that empties the current song and marks playback and fullscreen off,
     * so the control page shows an idle player after the screen is destroyed.
     */
    public final void resetRemoteControl() {
        HttpRequest httpUtil = new HttpRequest();
        String url = String.format(Locale.ENGLISH, "http://%s:%d/control", PlaylistServer.baseDir, 21119);
        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd", "set");
        params.put("currentsong", "");
        params.put("isplaying", "false");
        params.put("isfullscreen", "false");

        JSONObject jsonObject = new JSONObject(params);
        httpUtil.url = url;
        httpUtil.post(jsonObject.toString());
    }

    /**
     * Save the current song to the play record, or refresh its time if it is already there
     */
    public final void saveToHistory() {
        SQLiteOpenHelper helper = SongState.dbHelper;
        String songNumber = currentSong.get("songnumber");
        String filmId = currentSong.get("filmid");
        String songName = currentSong.get("songname");
        String singerName = currentSong.get("singername");
        String languageName = currentSong.get("languagename");
        String description = currentSong.get("description");
        String udp = currentSong.get("udp");
        String relay = currentSong.get("relay");
        String playUrl = currentSong.get("playurl");
        String playTag = currentSong.get("playtag");
        String width = currentSong.get("width");
        String height = currentSong.get("height");
        String duration = currentSong.get("duration");
        String voiceChannel = currentSong.get("voicechannel");
        long addTime = System.currentTimeMillis();

        // The existence check and the write use separate handles from the same helper; the cursor
        // is closed before writing.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = helper.getReadableDatabase()
                .rawQuery("select id from record where songnumber = ?", new String[]{String.valueOf(songNumber)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if (exists) {
            db.execSQL("update record set addtime=? where songnumber = ?",
                    new Object[]{addTime, String.valueOf(songNumber)});
        } else {
            db.execSQL("insert into record(songnumber, filmid, songname, singername, languagename, description, udp, relay, playurl, playtag, width, height, duration, voicechannel, addtime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{songNumber, filmId, songName, singerName, languageName, description, udp, relay,
                            playUrl, playTag, width, height, duration, voiceChannel, addTime});
        }
    }

    /**
     * Reloads the queue after an outside or local add. When the queue has just one entry and
     * nothing is loaded, that entry starts playing as a user-initiated next and the QR code is
     * hidden.
     */
    public final void refreshPlaylistAndSync() {
        playlist.clear();
        playlist.addAll(SongState.dbHelper.getPlaylist());
        playlistAdapter.notifyDataSetChanged();

        if (playlist.size() == 1 && currentSong == null) {
            playNext(true);
            qrCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Init search controls
     */
    public final void initSearch() {
        // The keypad, result lists and counters are wired here; the typed text lives in inputText
        // and in searchKeyword.
        inputText = findViewById(R.id.tv_input);

        // keyboard: A-Z, 0-9 and two icon keys
        List<Map<String, String>> keys = new ArrayList<>();
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            Map<String, String> key = new HashMap<>();
            key.put("key", String.valueOf(letter));
            keys.add(key);
        }
        for (int num = 0; num <= 9; num++) {
            Map<String, String> key = new HashMap<>();
            key.put("key", String.valueOf(num));
            keys.add(key);
        }

        // With the two icon keys, the keypad list holds 26 + 10 + 2 = 38 entries, and the same
        // list is given to KeypadClickListener.
        int iconCount = 2;
        for (int icon = 0; icon < iconCount; ++icon) {
            Map<String, String> key = new HashMap<>();
            key.put("icon", String.valueOf(icon));
            keys.add(key);
        }

        int spanCount = 3;
        GridAdapter<KeyAdapter.KeyViewHolder> keyAdapter = new KeyAdapter(keys, 13, spanCount);
        keyAdapter.setItemClickListener(new KeypadClickListener(this, keys));
        RecyclerView keyRecycler = findViewById(R.id.rv_keyboard);
        keyRecycler.setAdapter(keyAdapter);

        searchAllContainer = findViewById(R.id.vg_search_all);
        singerSongContainer = findViewById(R.id.vg_search_singer_song);

        singerNumText = findViewById(R.id.tv_singer_num);
        singerNumText.setText(String.format(getString(R.string.txt_mtv_singer_num), 0));
        songNumText = findViewById(R.id.tv_song_num);
        songNumText.setText(String.format(getString(R.string.txt_mtv_song_num), 0));

        ViewGroup backTrigger = findViewById(R.id.vg_back);
        backTrigger.setOnClickListener(new PlayActivityClickListener(this));

        TextView selectedSinger = findViewById(R.id.tv_singer);
        // The singer adapter gets the activity handler, so message 1 refreshes a row once a singer
        // picture is loaded.
        singerAdapter = new PeopleAdapter(singers, 1, 1, true, true, handler);
        singerAdapter.setItemClickListener(position -> selectSinger(selectedSinger, position));
        singerRecycler = findViewById(R.id.rv_singer);
        singerRecycler.setAdapter(singerAdapter);

        songAdapter = new SongAdapter(songs, true);
        songAdapter.setOnItemClickListener(position -> onSongClicked(position));
        RecyclerView rvSong = findViewById(R.id.rv_song);
        rvSong.setAdapter(songAdapter);

        singerSongAdapter = new SongAdapter(singerSongs, true);
        singerSongAdapter.setOnItemClickListener(position -> onSingerSongClicked(position));
        singerSongRecycler = findViewById(R.id.rv_singer_song);
        singerSongRecycler.setAdapter(singerSongAdapter);

        // Created last; any executor submit before this point would fail with a null executor.
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Runs the server add on the executor; position identifies the song row to refresh when the
     * add succeeds.
     */
    public final void addSongByNumber(String songNumber, int position) {
        executor.submit(() -> addSongToPlaylist(songNumber, position));
    }

    /**
     * The main panel searches singers and songs; inside an opened singer, the keyword filters that
     * singer's songs.
     */
    public final void search(String keyword) {
        if (searchAllContainer.getVisibility() == View.VISIBLE) searchSingers(keyword);
        else searchSingerSongs(keyword);
    }

    /**
     * Search people or songs based on name
     */
    public final void searchSingers(String keyword) {
        // An empty keyword empties both lists and resets the counters.
        if (TextUtils.isEmpty(keyword)) {
            clearSearchResults();
            return;
        }

        // search the local database when it knows this keyword
        if (SongState.dbHelper.hasSearchPeopleKeyword(keyword)) {
            singers.clear();
            // Counts are checked before the searches, so a keyword known to give no results skips
            // the list queries.
            if (SongState.dbHelper.getSearchPeopleNum(keyword) > 0) {
                List<Map<String, String>> people = SongState.dbHelper.searchPeople(keyword, null, null);
                singers.addAll(people);
            }
            singerNumText.setText(String.format(getString(R.string.txt_mtv_singer_num), singers.size()));
            singerAdapter.notifyDataSetChanged();

            songs.clear();
            if (SongState.dbHelper.getSearchSongNum(keyword) > 0) {
                List<Map<String, String>> songList = SongState.dbHelper.searchSongs(keyword);
                songs.addAll(songList);
            }
            songNumText.setText(String.format(getString(R.string.txt_mtv_song_num), songs.size()));
            songAdapter.notifyDataSetChanged();

            // The no-results toast appears only when both lists are empty.
            if (singers.isEmpty() && songs.isEmpty()) showNoSearchResult();
        } else {
            // get and show online search result
            executor.submit(() -> onSongSearch(keyword));
        }
    }

    /**
     * Runs on the executor with DualClient.icSearch. Error-prefixed results are shown as network
     * errors, and stale results are dropped.
     */
    private void onSongSearch(String keyword) {
        String api = String.format(Locale.ENGLISH, "%s?db=%s&keywords=%s&scope=%d",
                SongState.ktvSearchUrl, "ktv", keyword, 0);
        String result = DualClient.icSearch(api);
        if (isDestroyed()) return;
        if (result.startsWith("-") || result.startsWith("+")) {
            runOnUiThread(() -> showNetworkError(result));
            return;
        }

        List<Map<String, String>> singerList = new ArrayList<>();
        List<Map<String, String>> songList = new ArrayList<>();
        String lastKeyword = AppUtils.parseSearchResult(result, singerList, songList);
        // discard search result when user changed keyword
        if (!lastKeyword.equals(searchKeyword)) return;

        // An empty result shows the toast and still replaces both lists, so earlier results are
        // cleared.
        if (singerList.isEmpty() && songList.isEmpty()) runOnUiThread(this::showNoSearchResult);

        runOnUiThread(() -> {
            singers.clear();
            singers.addAll(singerList);
            refreshSingerList();

            songs.clear();
            songs.addAll(songList);
            refreshSongList();
        });
    }

    private void showNetworkError(String result) {
        AppUtils.showLongToast(this, getString(R.string.hint_check_network) + result);
    }

    /**
     * Reload all songs of the current singer
     */
    public final void refreshSingerSongs() {
        // Songs are reloaded only when they are stored locally; server-loaded songs stay as they
        // are.
        if (SongState.dbHelper.hasSinger(currentSingerId)) {
            List<Map<String, String>> songList = SongState.dbHelper.getSongsBySinger(currentSingerId);

            singerSongs.clear();
            singerSongs.addAll(songList);
            singerSongAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty keyword restores the singer's full local list. Otherwise the local songs are
     * filtered with searchSingerSongsByPinyin; a singer without local songs keeps the current
     * list.
     */
    public final void searchSingerSongs(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            refreshSingerSongs();
            return;
        }
        // Act only when the singer's songs are stored locally
        if (SongState.dbHelper.hasSinger(currentSingerId)) {
            List<Map<String, String>> songList = SongState.dbHelper.searchSingerSongsByPinyin(currentSingerId, keyword);

            singerSongs.clear();
            singerSongs.addAll(songList);
            singerSongAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns from a singer's songs to the search panels, gives focus to the singer list and
     * restores the keyword saved by selectSinger.
     */
    public final void showSingerList() {
        singerSongContainer.setVisibility(View.INVISIBLE);
        searchAllContainer.setVisibility(View.VISIBLE);
        singerRecycler.requestFocus();

        inputText.setText(savedSearchKeyword);
        searchKeyword = savedSearchKeyword;
    }

    /**
     * Load the singer's songs from the server
     */
    public final void loadPlayUrl(String peopleId, String playUrl) {
        // Runs loadSingerSongs on the executor; note that it takes playUrl first and the singer id
        // second.
        executor.submit(() -> loadSingerSongs(playUrl, peopleId));
    }

    /**
     * Pauses when the player reports playing and resumes otherwise, updating the button, and
     * reports the new state, "false" or "true", to the control page.
     */
    public final void togglePlayPause() {
        String pauseMode;

        if (player.isPlaying()) {
            pausePlayback();
            pauseText.setText(R.string.txt_mtv_play);
            pauseIcon.setImageResource(R.drawable.mtv_resume);
            AppUtils.showToast(this, R.string.hint_mtv_pause);

            pauseMode = "false";
        } else {
            resumePlayback();
            pauseText.setText(R.string.txt_mtv_pause);
            pauseIcon.setImageResource(R.drawable.mtv_pause);

            pauseMode = "true";
        }
        sendControlCommand("isplaying", pauseMode);
    }

    @Override
    public void tellMessage(int code) {
        if (code == 2) {
            isPositionPolling = true;
            return;
        }

        int resId = 0;
        switch (code) {
            case 4:
            case 103:
                //Check if there is a brief offline time
                if (System.currentTimeMillis() - SongState.lastUpdateTime < 60000) return;
                resId = R.string.hint_offline_error;
                break;
            case 102:
                if (System.currentTimeMillis() - SongState.lastUpdateTime < 60000) return;
                resId = R.string.hint_validation_error;
                break;
            case 100:
            case 101:
                resId = R.string.hint_no_program;
                break;
            default:
                break;
        }

        // resId stays 0 for ignored codes, so no message is built and the screen stays open.
        String msg = resId != 0 ? getString(resId) : null;
        if (msg != null) {
            String finalMsg = msg;
            runOnUiThread(() -> showErrorAndExit(finalMsg));
        }
    }

    private void togglePlayMode(View v) {
        // Cycles 0, 1, 2, 3 and back to 0; for example, from random (3), ++ gives 4, and 4 % 4
        // returns to list mode.
        playMode = ++playMode % 4;
        AppUtils.putInt(this, "PlayMode", playMode);

        updatePlayModeUi();
    }

}
