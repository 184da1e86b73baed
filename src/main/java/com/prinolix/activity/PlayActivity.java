/*
 * Plays one entry from a list of episodes passed in the launching intent. initViews reads the
 * intent and binds the controls, then initPlayer builds one PlayerController chosen by
 * AppState.decoderIndex and starts the polling tasks. Playback goes through DualClient:
 * startPlayback asks it for a local port and points the player at a loopback http URL, and
 * restartPlayback stops and starts again from progressPercent. progressPercent is the shared
 * position state that the seek bar, D-pad keys, touch drags and saved progress all read and write.
 * A one-second tick on the main handler counts played seconds and detects a stalled position to
 * advance episodes, while a background scheduler updates the download speed label.
 */
package com.prinolix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.SubtitleView;

import app.http.HttpRequest;
import app.player.AndroidMediaPlayer;
import app.player.ExoVideoPlayer;
import app.player.MpvPlayer;
import app.player.PlayerController;
import app.player.TrackInfo;
import app.player.VlcPlayer;
import app.vod.actions.BaseActivity;
import app.vod.actions.PlayStartTask;
import app.vod.actions.SystemUiVisibilityGuard;
import app.cache.AppState;
import app.model2.Episode;

import com.common.ui.RangeSlider;
import com.zalvolio.iptvgo.R;

import app.util.AppUtils;

import dnet.DualClient;
import dnet.ITellMessage;

import is.xyz.mpv.MPVLib;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements ITellMessage because startPlayback passes this activity to DualClient.vodStart, which
 * reports status codes back through tellMessage.
 */
public class PlayActivity extends BaseActivity implements ITellMessage {

	public static final int noIndex = 0;

	/**
	 * Index preselected on the speed slider when the settings dialog opens; speedValue 1 matches
	 * the "1.0x" label set in initViews.
	 */
	public int speedIndex = 2;
	public float speedValue = 1;
	public PlayerController player;
	public Boolean movie;
	public String name, key, linkUrl, protocol;
	public List<Episode> links;
	public int linkIndex;
	public int streamId;
	public TextView titleView, speedRateView;
	public TextView leftTimeView, rightTimeView;
	public ViewGroup speedPanel;
	public TextView speedView;
	/**
	 * Set true only by tellMessage code 2 and reset by startPlayback; tickPosition runs its
	 * end-of-episode checks only while this is true.
	 */
	public boolean playerReady;
	public ViewGroup controlPanel, seekPanel;
	public Runnable hideControlsTask;
	public SeekBar progressBar;
	public ImageView seekIcon;
	public TextView timeLeftView, timeAddedView;
	/**
	 * Length of the current episode in seconds, from the episode's millisecond duration divided by
	 * 1000.
	 */
	public int durationSec;
	/**
	 * Second at which the current playback began; the position is estimated as startOffset +
	 * tickCount.
	 */
	public int startOffset;
	/**
	 * Incremented once per tick and reset to 0 by startPlayback; ticks are cancelled while paused,
	 * so it approximates seconds played since the last start.
	 */
	public int tickCount;
	public Handler handler;
	public Runnable tickTask;
	/**
	 * While true, autoHideControls postpones hiding the control panel by one more 3-second round.
	 */
	public boolean controlsHeld;
	/**
	 * Whole percent only, so one step of a 5400-second film is 54 seconds.
	 */
	public int progressPercent;//0-100
	public GestureDetector gestureDetector;
	/**
	 * Signed seconds gathered during one touch drag, reset on ACTION_DOWN and shown in the seek
	 * overlay.
	 */
	public int seekDelta;
	public boolean touchSeeking;
	public ScheduledFuture<?> scheduledTick;
	public ScheduledExecutorService scheduler;
	public Runnable tapTask;
	/**
	 * Enter or center releases counted inside the 300 ms window that tapTask waits for.
	 */
	public int tapCount;
	/**
	 * Previous tick's playback position, compared with the current one to detect a stall.
	 */
	public long lastPosition;
	/**
	 * Consecutive ticks with an unchanged position while playing; reset whenever the position
	 * moves.
	 */
	public int stallCount;
	/**
	 * Audio delay in milliseconds, changed in steps of 200 and reset to 0 by stopPlayback.
	 */
	public int subDelay;

	public PlayActivity() {
		new HttpRequest();
		tapCount = 0;
	}

	@SuppressLint("SetTextI18n")
	public final void initViews() {
		// Defaults to true, so a missing extra makes loadLink show only the name as title.
		movie = getIntent().getBooleanExtra("IS_MOVIE", true);// 电影0/1
		name = getIntent().getStringExtra("NAME");
		key = getIntent().getStringExtra("KEY");
		progressPercent = getIntent().getIntExtra("PERCENT", 0);
		linkIndex = getIntent().getIntExtra("LINK_POSITION", 0);
		// links must be present and linkIndex inside it, otherwise the get below throws.
		links = getIntent().getParcelableArrayListExtra("LINKS");
		Episode link = links.get(linkIndex);

		titleView = findViewById(R.id.tv_title);
		// Must run after titleView is found, since it sets the title, and before the time labels,
		// since it sets durationSec.
		loadLink(link);

		speedPanel = findViewById(R.id.panel_speed);
		speedView = findViewById(R.id.tv_speed);
		leftTimeView = findViewById(R.id.tv_left);// 开始时间
		rightTimeView = findViewById(R.id.tv_right);// 剩余时间
		// Multiplication happens before division, e.g. 3600 seconds at 25 percent gives 900
		// seconds on the left and 2700 remaining on the right.
		leftTimeView.setText(AppUtils.formatTime(durationSec * progressPercent / 100));
		rightTimeView.setText(String.format("-%s", AppUtils.formatTime(durationSec - durationSec * progressPercent / 100)));
		progressBar = findViewById(R.id.seekBar);
		progressBar.setProgress(progressPercent);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags update the labels; programmatic setProgress calls from
				// seekByDelta and syncSeekBar do not reach this branch.
				if (fromUser) {
					controlsHeld = true;
					progressPercent = progress;
					leftTimeView.setText(AppUtils.formatTime(durationSec * progress / 100));
					rightTimeView.setText(String.format("-%s", AppUtils.formatTime(durationSec - durationSec * progress / 100)));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				controlsHeld = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the thumb restarts playback at the new percent; at 100 restartPlayback
				// moves to the next episode instead.
				progressPercent = seekBar.getProgress();
				restartPlayback();
			}
		});

		speedRateView = findViewById(R.id.tv_speed_rate);
		speedRateView.setText("1.0x");

		seekPanel = findViewById(R.id.vg_seek);
		seekIcon = findViewById(R.id.iv_seek);
		timeLeftView = findViewById(R.id.tv_time_left);// 开始时间+拖动时增加的时间
		timeAddedView = findViewById(R.id.tv_time_added);// 增加的时间

		SharedPreferences cache = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Stored as a string, so a non-numeric value makes parseInt throw here.
		AppState.decoderIndex = Integer.parseInt(cache.getString("decodeindex", "0"));
		// Index 1 builds MpvPlayer in initPlayer; below API 21 it falls back to index 0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && AppState.decoderIndex == 1) {//21
			AppState.decoderIndex = 0;
		}
		// showSettings reads this label's visibility to decide whether to offer the speed slider,
		// so hiding it also removes speed control from the dialog.
		if (AppState.decoderIndex == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//23
			speedRateView.setVisibility(View.GONE);
		}

		controlPanel = findViewById(R.id.panel_control);
		hideControlsTask = new Runnable() {
			@Override
			public void run() {
				autoHideControls();
			}
		};

		// Only receives events that onTouchEvent forwards to it.
		gestureDetector = new GestureDetector(this, new GestureHandler());
		tapTask = new Runnable() {
			@Override
			public void run() {
				onTapSequence();
			}
		};

		TextView stateView = findViewById(R.id.tv_dual_state);
		// the state is only hidden when all required client state bits are set
		if ((AppState.currentPage & 0x801f) == 0x801f) {
			stateView.setVisibility(View.GONE);
		} else {
			// Shows the raw state value in hex when the required bits are not all set.
			stateView.setText(String.format("State %x", AppState.currentPage));
		}
	}

	public final void initPlayer() {
		// Runs on the main looper and is handed to the player constructor, so messages 100 to 102
		// are handled on the UI thread.
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 100:
						restartPlayback();
						break;
					case 101:
						stopPlayback();
						break;
					case 102:
						// Reapplies saved audio and subtitle choices and the chosen speed,
						// resumes, then hides the speed panel that startPlayback showed.
						applyTrackSelection();
						player.setSpeed(speedValue);
						player.resume();
						speedPanel.setVisibility(View.GONE);
						break;
					default:
						break;
				}
			}
		};
		ExoVideoPlayer exoPlayer = null;
		VlcPlayer vlcPlayer = null;
		MpvPlayer mpvPlayer = null;
		AndroidMediaPlayer systemPlayer = null;
		SurfaceView videoView = null, subtitleForVlc = null;
		SubtitleView subtitleForExo = null;
		switch (AppState.decoderIndex) {
			// Falls through to case 0, so any unknown index uses AndroidMediaPlayer.
			default:
			case 0:
				videoView = findViewById(R.id.sv_system);
				systemPlayer = new AndroidMediaPlayer(videoView, handler);
				break;
			case 1:
				videoView = findViewById(R.id.sv_mpv);
				mpvPlayer = new MpvPlayer(videoView, handler, this.getFilesDir().getAbsolutePath());
				break;
			case 2:
				videoView = findViewById(R.id.sv_exo);
				// The Exo and VLC views and their subtitle views are made visible here; the system
				// and mpv views become visible after the resize below.
				videoView.setVisibility(View.VISIBLE);
				subtitleForExo = findViewById(R.id.subtitle_exo);
				subtitleForExo.setVisibility(View.VISIBLE);
				exoPlayer = new ExoVideoPlayer(this, videoView, subtitleForExo, handler);
				break;
			case 3:
				videoView = findViewById(R.id.sv_vlc);
				videoView.setVisibility(View.VISIBLE);
				subtitleForVlc = findViewById(R.id.subtitle_vlc);
				subtitleForVlc.setVisibility(View.VISIBLE);
				vlcPlayer = new VlcPlayer(this, videoView, subtitleForVlc, handler);
				break;
		}
		// Picks the only instance created by the switch; the other three variables stay null.
		player = AppState.decoderIndex == 1 ? mpvPlayer : AppState.decoderIndex == 3 ? vlcPlayer : AppState.decoderIndex == 2 ? exoPlayer : systemPlayer;

		Episode link = links.get(linkIndex);
		int w = link.getWidth();
		int h = link.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(dm);
		int sw = dm.widthPixels;
		int sh = dm.heightPixels;

		// fit the video's aspect ratio into the screen
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
		// Example: 1920x800 video (2.4) on a 1920x1080 screen (1.78) is wider, so height is
		// 1920*800/1920/1080 ≈ 0.74 of the screen; 1440x1080 video gives width 1080*1440/1080/1920
		// = 0.75. Equal ratios leave the params unchanged.
		if ((float) w / (float) h > (float) sw / (float) sh) {
			layoutParams.matchConstraintPercentHeight = ((float) sw * (float) h / (float) w) / sh;
		} else if ((float) w / (float) h < (float) sw / (float) sh) {
			layoutParams.matchConstraintPercentWidth = (float) sh * (float) w / (float) h / (float) sw;
		}
		videoView.setLayoutParams(layoutParams);
		videoView.setVisibility(View.VISIBLE);
		if (subtitleForVlc != null) {
			layoutParams = (ConstraintLayout.LayoutParams) subtitleForVlc.getLayoutParams();
			if ((float) w / (float) h > (float) sw / (float) sh) {
				layoutParams.matchConstraintPercentHeight = ((float) sw * (float) h / (float) w) / sh;
			} else if ((float) w / (float) h < (float) sw / (float) sh) {
				layoutParams.matchConstraintPercentWidth = (float) sh * (float) w / (float) h / (float) sw;
			}
			subtitleForVlc.setLayoutParams(layoutParams);
		}
		if (subtitleForExo != null) {
			layoutParams = (ConstraintLayout.LayoutParams) subtitleForExo.getLayoutParams();
			if ((float) w / (float) h > (float) sw / (float) sh) {
				layoutParams.matchConstraintPercentHeight = ((float) sw * (float) h / (float) w) / sh;
			} else if ((float) w / (float) h < (float) sw / (float) sh) {
				layoutParams.matchConstraintPercentWidth = (float) sh * (float) w / (float) h / (float) sw;
			}
			subtitleForExo.setLayoutParams(layoutParams);
		}

		// Baseline for the first speed reading.
		rxSnapshot = TrafficStats.getTotalRxBytes();
		scheduler = Executors.newScheduledThreadPool(1);
		// Runs on the scheduler's own thread immediately and then every second; the label update
		// is posted to the UI thread.
		scheduledTick = scheduler.scheduleAtFixedRate(this::updateNetworkSpeed, 0, 1, TimeUnit.SECONDS);
		// Defined here but first posted by startPlayback.
		tickTask = new Runnable() {
			@Override
			public void run() {
				tickPosition();
			}
		};
	}

	/**
	 * Takes the device-wide received bytes since the previous reading about a second ago and
	 * divides by 1000, e.g. 2,500,000 bytes gives "2500 KB/s".
	 */
	private void updateNetworkSpeed() {
		try {
			if (speedPanel.getVisibility() == View.INVISIBLE) return;
			long now = TrafficStats.getTotalRxBytes();
			long kb = (now - rxSnapshot) / 1000;
			final String speed = kb + " KB/s";
			rxSnapshot = now;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					speedView.setText(speed);
				}
			});
		} catch (Exception e) {
			// Exceptions are caught so the fixed-rate task keeps running, since a
			// ScheduledExecutorService cancels later runs after a task throws.
			e.printStackTrace();
		}
	}

	private void tickPosition() {
		// Counts before the ready and playing checks, so buffering time is included in the
		// played-seconds estimate.
		tickCount++;
		// Stops the one-second chain once the activity is destroyed by not reposting.
		if (isDestroyed()) return;
		if (playerReady) {
			// the position not moving for several ticks while playing means the episode is over
			if (AppState.decoderIndex == 1) {
				Integer percent = MPVLib.getPropertyInt("percent-pos");
				Integer timePos = MPVLib.getPropertyInt("time-pos");
				// Missing properties become 100 percent and position 0.
				if (percent == null) percent = 100;
				if (timePos == null) timePos = 0;

				if (player.isPlaying()) {
					// The counter is checked before it is updated: two stalled ticks at 99 percent
					// or more raise it to 2, and the third tick while still playing advances,
					// about three seconds.
					if (stallCount >= 2) {
						playNextEpisode();
						return;
					}
					if (lastPosition == timePos && percent >= 99) {
						stallCount++;
					} else {
						stallCount = 0;
					}
				}
				// Updated even while paused so a resume compares against the last known position.
				lastPosition = timePos;
			} else if (AppState.decoderIndex == 0 || AppState.decoderIndex == 2 || AppState.decoderIndex == 3) {
				if (player.isPlaying()) {
					// Non-mpv decoders need four unchanged ticks at any percent before advancing,
					// roughly five seconds.
					if (stallCount >= 4) {
						playNextEpisode();
						return;
					}
					if (player.getTimePos() == lastPosition) stallCount++;
					else stallCount = 0;
				}
				lastPosition = player.getTimePos();
			}

		}
		// Not reached after playNextEpisode, whose startPlayback schedules a fresh tick itself.
		handler.postDelayed(tickTask, 1000);
	}

	/**
	 * At 100 percent there is nothing left to play, so it goes to the next episode instead of
	 * restarting.
	 */
	public final void restartPlayback() {
		if (progressPercent >= 100) {
			playNextEpisode();
			return;
		}
		stopPlayback();
		startPlayback();
		// Hiding is only scheduled if the panel is visible; see showControls.
		showControls(false);
		showSeekOverlay(false);
	}

	public final void startPlayback() {
		// Shown while loading and hidden again when the handler receives message 102.
		speedPanel.setVisibility(View.VISIBLE);
		// On a failed state check it only shows a toast, leaving the player stopped.
		if ((AppState.currentPage & 0x801f) != 0x801f) {
			String state = String.format(getString(R.string.hint_client_state_error), AppState.currentPage);
			AppUtils.showToast(this, state);
			return;
		}
		// A positive return is a local port for the requested stream starting at progressPercent.
		int ret = DualClient.vodStart(linkUrl, String.valueOf(streamId), progressPercent, this, 0);
		if (ret > 0) {
			String url = "http://127.0.0.1:" + ret;
			player.setSource(url);
			player.start();
			// Example: 3600 seconds at 50 percent starts at 1800.
			startOffset = durationSec * progressPercent / 100;
			// Removing first keeps a single tick chain; two chains would advance tickCount twice
			// per second.
			handler.removeCallbacks(tickTask);
			handler.postDelayed(tickTask, 1000);
			tickCount = 0;
			playerReady = false;
			stallCount = 0;
			lastPosition = 0;
		} else {
			// Returns of -1000 or lower pick one message, others the no-program message; the code
			// is appended to either.
			String msg = ret <= -1000 ? getString(R.string.hint_master_or_option_error) : getString(R.string.hint_no_program);
			AppUtils.showToast(this, msg + ret);
		}
	}

	/**
	 * Resets the audio delay so the next start begins with none; the player stops before the
	 * DualClient session.
	 */
	public final void stopPlayback() {
		subDelay = 0;
		player.setAudioDelay(0);
		player.stop();
		DualClient.vodStop();
	}

	public final void pausePlayback() {
		player.pause();
		DualClient.vodPause();
		showControls(true);
		// Stopping ticks freezes tickCount during the pause so startOffset + tickCount stays close
		// to the real position.
		handler.removeCallbacks(tickTask);
	}

	public final void resumePlayback() {
		DualClient.vodResume();
		player.resume();
		showControls(false);
		handler.removeCallbacks(tickTask);
		handler.postDelayed(tickTask, 1000);
	}

	@SuppressLint("SetTextI18n")
	public final void seekByDelta(int delta) {
		int duration = durationSec;
		// A zero duration or zero step leaves everything unchanged.
		if (duration == 0 || delta == 0) return;

		progressPercent = progressPercent + delta;
		if (progressPercent < 0) {
			progressPercent = 0;
		} else if (progressPercent > 100) {
			progressPercent = 100;
		}
		int seconds = duration * progressPercent / 100;

		progressBar.setProgress(progressPercent);
		leftTimeView.setText(AppUtils.formatTime(seconds));

		timeLeftView.setText(AppUtils.formatTime(seconds));
		timeAddedView.setText((seekDelta >= 0 ? " / +" : " / -") + AppUtils.formatTime(Math.abs(seekDelta)));
		seekIcon.setImageResource(seekDelta < 0 ? R.drawable.rewind : R.drawable.forward);
		seekIcon.setImageResource(delta >= 0 ? R.drawable.forward : R.drawable.rewind);
	}

	@SuppressLint("SetTextI18n")
	public final void showControls(boolean visible) {
		if (visible && controlPanel.getVisibility() != View.VISIBLE && durationSec > 0) {
			int absSeconds = startOffset + tickCount;
			if (absSeconds > durationSec) absSeconds = durationSec;
			progressPercent = absSeconds * 100 / durationSec;
			progressBar.setProgress(progressPercent);
			leftTimeView.setText(AppUtils.formatTime(absSeconds));
			rightTimeView.setText(String.format("-%s", AppUtils.formatTime(durationSec - absSeconds)));
			controlsHeld = true;
			handler.removeCallbacks(hideControlsTask);
			controlPanel.setVisibility(View.VISIBLE);
		} else if (!visible && controlPanel.getVisibility() == View.VISIBLE) {
			// Hiding is deferred: autoHideControls runs 3 seconds later and decides then.
			controlsHeld = false;
			handler.removeCallbacks(hideControlsTask);
			handler.postDelayed(hideControlsTask, 3000);
		}
	}

	@SuppressLint("SetTextI18n")
	public final void showSeekOverlay(boolean visible) {
		// Fills the overlay from progressPercent and the drag's seekDelta only on the transition
		// to visible.
		if (visible && seekPanel.getVisibility() != View.VISIBLE && durationSec > 0) {
			int absSeconds = durationSec * progressPercent / 100;
			if (absSeconds < 0) {
				absSeconds = 0;
			} else if (absSeconds > durationSec) {
				absSeconds = durationSec;
			}
			timeLeftView.setText(AppUtils.formatTime(absSeconds));
			timeAddedView.setText((seekDelta >= 0 ? " / +" : " / -") + AppUtils.formatTime(Math.abs(seekDelta)));
			seekPanel.setVisibility(View.VISIBLE);
		} else if (!visible && seekPanel.getVisibility() == View.VISIBLE) {
			seekPanel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reschedules itself while controls are held or playback is paused, clearing the hold so the
	 * next run hides the panel unless something holds it again.
	 */
	private void autoHideControls() {
		if (controlsHeld || !player.isPlaying()) {
			controlsHeld = false;
			handler.postDelayed(hideControlsTask, 3000);
		} else {
			controlPanel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs 300 ms after the first release: two or more releases open settings, one toggles pause,
	 * and the count is then cleared.
	 */
	private void onTapSequence() {
		if (tapCount > 1) {
			showSettings();
		} else {
			if (player.isPlaying()) {
				pausePlayback();
			} else {
				resumePlayback();
			}
		}
		tapCount = 0;
	}

	public long rxSnapshot;
	/**
	 * Set once the player is released so onDestroy does not stop and release it a second time
	 * after onBackPressed.
	 */
	private boolean playerReleased;
	/**
	 * Marks a held Enter so its key-up does not also count as a tap.
	 */
	private boolean enterLongPressed;

	/**
	 * Leaves the screen through onBackPressed, which stops and releases the player first.
	 */
	private void showErrorAndExit(String errorMessage) {
		AppUtils.showToast(this, errorMessage);
		onBackPressed();
	}

	public final void playNextEpisode() {
		if (linkIndex + 1 < links.size()) {
			linkIndex++;
			Episode link = links.get(linkIndex);
			loadLink(link);
			// Zeroing before restartPlayback keeps it from seeing 100 percent and calling back
			// here.
			progressPercent = 0;
			playerReady = false;
			syncSeekBar();

			restartPlayback();
			AppUtils.showToast(PlayActivity.this, R.string.hint_play_next_episode);
			// Hands the new index back to the launching screen.
			Intent intent = new Intent();
			intent.putExtra("LINK_POSITION", linkIndex);
			setResult(RESULT_OK, intent);
		} else {
			// After the last episode the screen closes.
			onBackPressed();
		}
	}

	public final void syncSeekBar() {
		progressBar.setProgress(progressPercent);
	}

	/**
	 * Example: min(1890, 3600) * 100 / 3600 = 52; with zero duration the percent is left as it is.
	 */
	private void syncProgressFromPosition() {
		if (durationSec > 0) progressPercent = Math.min(startOffset + tickCount, durationSec) * 100 / durationSec;
	}

	public final void loadLink(Episode link) {
		linkUrl = link.getUrl();
		// The duration is a millisecond string; a non-numeric value throws.
		durationSec = Integer.parseInt(link.getDuration()) / 1000;
		String url = link.getStreamAddress();
		// The stream address is split at the first colon, e.g. "x:42" gives protocol "x" and
		// streamId 42; without a colon indexOf returns -1 and substring throws.
		int pos2 = url.indexOf(":");
		protocol = url.substring(0, pos2);
		streamId = Integer.parseInt(url.substring(pos2 + 1));
		if (movie) {
			titleView.setText(name);
		} else {
			titleView.setText(String.format("%s  -  %s", name, link.getTitle()));
		}
	}

	public final void showSettings() {
		List<TrackInfo> audioTracks = player.getAudioTracks();
		List<TrackInfo> subtitleTracks = player.getSubtitleTracks();
		// Nothing to offer when there are no tracks and speed control is hidden, so no dialog
		// appears.
		if (audioTracks.isEmpty() && subtitleTracks.isEmpty() && speedRateView.getVisibility() != View.VISIBLE) {
			return;
		}

		// With decoder 0 the saved ids are marked on the returned TrackInfo objects so the dialog
		// pre-checks them.
		if (AppState.decoderIndex == 0) {
			if (AppState.countCache.containsKey(key)) {
				Integer aid = AppState.countCache.get(key);
				int atid = aid != null ? aid : 0;
				for (TrackInfo ti : audioTracks) if (ti.id == atid) { ti.selected = "yes"; break; }
			}

			if (AppState.countCacheAlt.containsKey(key)) {
				Integer sid = AppState.countCacheAlt.get(key);
				int stid = sid != null ? sid : 0;
				for (TrackInfo ti : subtitleTracks) if (ti.id == stid) { ti.selected = "yes"; break; }
			}
		}

		@SuppressLint("InflateParams") final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		final View dlgView = LayoutInflater.from(this).inflate(R.layout.layout_play_settings, null);

		final RangeSlider speedSlider = dlgView.findViewById(R.id.speed_slider);
		speedSlider.setSelectedIndex(speedIndex);
		if (speedRateView.getVisibility() != View.VISIBLE) {
			dlgView.findViewById(R.id.vg_speed).setVisibility(View.GONE);
			dlgView.findViewById(R.id.sep_bar).setVisibility(View.GONE);
		}

		TextView audioLabel = dlgView.findViewById(R.id.tv_audio_track);
		RadioGroup audioGroup = dlgView.findViewById(R.id.rg_audio_track);
		if (audioTracks.isEmpty()) {
			audioLabel.setVisibility(View.INVISIBLE);
			audioGroup.setVisibility(View.INVISIBLE);
		} else {
			RadioButton rb_aid_one = dlgView.findViewById(R.id.rb_aid_one);
			RadioButton rb_aid_two = dlgView.findViewById(R.id.rb_aid_two);
			RadioButton rb_aid_three = dlgView.findViewById(R.id.rb_aid_three);
			RadioButton rb_aid_four = dlgView.findViewById(R.id.rb_aid_four);
			// The first audio button is the default; at most four tracks are shown and unused
			// buttons are hidden.
			audioGroup.check(rb_aid_one.getId());
			RadioButton rbs[] = new RadioButton[]{rb_aid_one, rb_aid_two, rb_aid_three, rb_aid_four};
			for (int i = 0; i < audioTracks.size() && i < rbs.length; i++) {
				final TrackInfo ti = audioTracks.get(i);
				rbs[i].setText(ti.label);
				rbs[i].setTag(ti);
				if (ti.selected.equals("yes")) {
					audioGroup.check(rbs[i].getId());
				}
			}
			for (int i = audioTracks.size(); i < rbs.length; i++) {
				rbs[i].setVisibility(View.INVISIBLE);
			}
		}

		TextView subtitleLabel = dlgView.findViewById(R.id.tv_sub_track);
		RadioGroup subtitleGroup = dlgView.findViewById(R.id.rg_sub_track);
		// The subtitle section is hidden for decoder 0 even when tracks exist.
		if (subtitleTracks.isEmpty() || AppState.decoderIndex==0) {
			subtitleLabel.setVisibility(View.INVISIBLE);
			subtitleGroup.setVisibility(View.INVISIBLE);
		} else {
			RadioButton rb_sid_none = dlgView.findViewById(R.id.rb_sid_none);
			subtitleGroup.check(rb_sid_none.getId());
			RadioButton rb_sid_one = dlgView.findViewById(R.id.rb_sid_one);
			RadioButton rb_sid_two = dlgView.findViewById(R.id.rb_sid_two);
			RadioButton rb_sid_three = dlgView.findViewById(R.id.rb_sid_three);
			RadioButton rb_sid_four = dlgView.findViewById(R.id.rb_sid_four);
			RadioButton rb_sid_five = dlgView.findViewById(R.id.rb_sid_five);
			RadioButton rbs[] = new RadioButton[]{rb_sid_one, rb_sid_two, rb_sid_three, rb_sid_four, rb_sid_five};
			for (int i = 0; i < subtitleTracks.size() && i < rbs.length; i++) {
				final TrackInfo ti = subtitleTracks.get(i);
				String text = ti.label;
				text = text.toLowerCase();
				// Labels are matched by lowercase prefix, e.g. "eng" becomes the English string
				// and "chi" the cht string; unmatched labels stay lowercased.
				text = text.startsWith("zh") || text.startsWith("chi") || text.startsWith("cht") ? getString(R.string.cht) : text.startsWith("chs") ? getString(R.string.chs) : text.startsWith("en") ? getString(R.string.english) : text.startsWith("ja") ? getString(R.string.japanese) : text.startsWith("ko") ? getString(R.string.korean) : text;
				rbs[i].setText(text);
				rbs[i].setTag(ti);
				// A subtitle is pre-checked only when a saved choice exists for this key, so
				// otherwise "none" stays checked.
				if (ti.selected.equals("yes") && AppState.countCacheAlt.containsKey(key)) {
					subtitleGroup.check(rbs[i].getId());
				}
			}
			for (int i = subtitleTracks.size(); i < rbs.length; i++) {
				rbs[i].setVisibility(View.INVISIBLE);
			}
		}

		// Snapshots of the starting choices let the OK handler act only on what the user changed.
		final float v0 = speedSlider.getSelectedIndex();
		final int audioChecked = audioGroup.getCheckedRadioButtonId();
		final int subChecked = subtitleGroup.getCheckedRadioButtonId();
		dlg.setView(dlgView);
		dlg.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
			if (v0 != speedSlider.getSelectedIndex()) {
				speedIndex = speedSlider.getSelectedIndex();
				String speedLabel = speedSlider.getSelectedLabel();
				speedValue = speedSlider.getValue();
				speedRateView.setText(speedLabel);
				player.setSpeed(speedValue);
			}
			if (audioChecked != audioGroup.getCheckedRadioButtonId()) {
				RadioButton checked = dlgView.findViewById(audioGroup.getCheckedRadioButtonId());
				TrackInfo ti = (TrackInfo) checked.getTag();
				// Saves the track id per key.
				AppState.countCache.put(key, ti.id);//aid
			}

			if (subChecked != subtitleGroup.getCheckedRadioButtonId()) {
				if (subtitleGroup.getCheckedRadioButtonId() == dlgView.findViewById(R.id.rb_sid_none).getId()) {
					// Choosing none removes the entry, which makes applyTrackSelection pass -1.
					AppState.countCacheAlt.remove(key);
				} else {
					RadioButton checked = dlgView.findViewById(subtitleGroup.getCheckedRadioButtonId());
					TrackInfo ti = (TrackInfo) checked.getTag();
					AppState.countCacheAlt.put(key, ti.id);//sid
				}
			}

			if (audioChecked != audioGroup.getCheckedRadioButtonId() || subChecked != subtitleGroup.getCheckedRadioButtonId()) {
				// Decoders 1 and 2 switch tracks in place; the others recompute the position
				// estimate and restart playback from it.
				if (AppState.decoderIndex == 1 || AppState.decoderIndex == 2) applyTrackSelection();
				else {
					syncProgressFromPosition();
					restartPlayback();
				}
			}
		});
		dlg.setNegativeButton(getString(R.string.cancel), null);
		dlg.create().show();

	}

	/**
	 * Saved ids are used as list indices: an out-of-range audio id becomes 0 and a subtitle id
	 * becomes -1. Without a saved audio choice only MpvPlayer gets an explicit 0, while subtitles
	 * without a choice get -1. Any exception is printed and ignored.
	 */
	public final void applyTrackSelection() {
		try {
			List<TrackInfo> audios = player.getAudioTracks();
			List<TrackInfo> subtitles = player.getSubtitleTracks();
			if (audios.isEmpty() && subtitles.isEmpty()) return;

			int atid = 0;
			if (AppState.countCache.containsKey(key)) {
				Integer aid = AppState.countCache.get(key);
				atid = aid != null ? aid : 0;
				if (atid >= audios.size()) {
					atid = 0;
				}
				player.setAudioTrack(atid);
			} else {
				if (player instanceof MpvPlayer) {
					player.setAudioTrack(atid);
				}
			}

			int stid = -1;
			if (AppState.countCacheAlt.containsKey(key)) {
				Integer sid = AppState.countCacheAlt.get(key);
				int stid2 = sid != null ? sid : -1;
				if (stid2 >= subtitles.size()) {
					stid2 = -1;
				}
				stid = stid2;
				player.setSubtitleTrack(stid);
			} else {
				player.setSubtitleTrack(stid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each map to a file named vodaid or vodsid in the app files directory as "key,value,"
	 * pairs, e.g. {"a"=1} becomes "a,1,"; the builder is cleared between maps.
	 */
	public final void saveTrackSelection() {
		Map<String, Map<String, Integer>> configs = new HashMap<>();
		configs.put("vodaid", AppState.countCache);
		configs.put("vodsid", AppState.countCacheAlt);

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Map<String, Integer>> entry : configs.entrySet()) {
			sb.setLength(0);
			Map<String, Integer> map = entry.getValue();
			for (Map.Entry<String, Integer> cols : map.entrySet()) {
				sb.append(cols.getKey()).append(',').append(cols.getValue()).append(',');
			}
			String content = sb.toString();
			AppUtils.writeText(content, new File(getFilesDir(), entry.getKey()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppState.isLoaded is false the layout is inflated by hand so immersive fullscreen
		// flags and SystemUiVisibilityGuard can be set on it.
		if (AppState.isLoaded) {
			setContentView(R.layout.activity_play);
		} else {
			View decorView = getLayoutInflater().inflate(R.layout.activity_play, null);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_IMMERSIVE |
					View.SYSTEM_UI_FLAG_FULLSCREEN);
			setContentView(decorView);
			decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityGuard(decorView));
		}
		//点亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// initPlayer depends on links, linkIndex and AppState.decoderIndex, which initViews sets,
		// so the order matters.
		initViews();
		initPlayer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tick chain, hide task and tap task are removed and the scheduler stopped before the
		// player is released, so none of them touch a released player.
		handler.removeCallbacksAndMessages(null);
		scheduledTick.cancel(true);
		scheduler.shutdown();
		if (!playerReleased) {
			stopPlayback();
			player.release();
			playerReleased = true;
		}
		// Track choices are saved on each destroy, after release.
		saveTrackSelection();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
			// Left and right move one percent per key event, repeats included, and update only the
			// seek bar; playback moves on key release.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				showControls(true);
				controlsHeld = true;
				progressPercent--;
				if (progressPercent < 0) progressPercent = 0;
				syncSeekBar();
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				showControls(true);
				controlsHeld = true;
				progressPercent++;
				if (progressPercent > 100) progressPercent = 100;
				syncSeekBar();
				return true;
			case KeyEvent.KEYCODE_MENU:
				showSettings();
				return true;
			default:
				break;
		}
		// Repeat counts above 1 mark a long press and open settings; a new press with repeat 0
		// clears the mark.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
			if (keyEvent.getRepeatCount() == 0) {
				enterLongPressed = false;
			}
			if (keyEvent.getRepeatCount() > 1) {
				enterLongPressed = true;
				showSettings();
				return true;
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	public final Runnable keyReleaseTask = new PlayStartTask(this);

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				handler.removeCallbacks(keyReleaseTask);
				// Reposting after removal means keyReleaseTask runs once, 160 ms after the last
				// left or right release.
				handler.postDelayed(keyReleaseTask, 160);
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (enterLongPressed) {
					enterLongPressed = false;
					return true;
				}
				// The first release starts the 300 ms window; further releases inside it only
				// raise the count.
				if (tapCount == 0) {
					handler.postDelayed(tapTask, 300);
				}
				tapCount++;
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				// Up adds and down subtracts 200 ms through setAudioDelay.
				subDelay += 200;
				player.setAudioDelay(subDelay);
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				subDelay -= 200;
				player.setAudioDelay(subDelay);
				return true;
		}
		return super.onKeyUp(keyCode, keyEvent);
	}

	public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap toggles pause; double tap and long press open settings
			// instead.
			if (player.isPlaying()) {
				pausePlayback();
			} else {
				resumePlayback();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			showSettings();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			showSettings();
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (durationSec > 0) {
				// The first scroll of a drag syncs progress from the tick estimate so the drag
				// starts at the real position.
				if (!touchSeeking) syncProgressFromPosition();
				showSeekOverlay(true);
				touchSeeking = true;
				// GestureDetector reports distanceX as previous minus current, so dragging right
				// is positive here. An 80 px step gives 2 percent; steps under 40 px truncate to 0
				// and are ignored by seekByDelta.
				int delta = (int) (-distanceX * 100 / 4000);
				// Example: 2 percent of 3600 seconds adds 72 seconds to the shown offset.
				seekDelta += durationSec * delta / 100;
				seekByDelta(delta);
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only mostly vertical flings count: more than 60 px down adds 200 ms of delay and
			// more than 60 px up removes it.
			if (Math.abs(velocityY) >= Math.abs(velocityX)) {
				int threshold = 60;
				if (e2.getY() - e1.getY() > threshold) {
					subDelay += 200;
					player.setAudioDelay(subDelay);
				} else if (e1.getY() - e2.getY() > threshold) {
					subDelay -= 200;
					player.setAudioDelay(subDelay);
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	@Override
	public void onBackPressed() {
		// Stops and releases before the back press is dispatched, and sets the flag onDestroy
		// checks.
		stopPlayback();
		player.release();
		playerReleased = true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		getOnBackPressedDispatcher().onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN starts a fresh drag; ACTION_UP after a scroll restarts playback at the
		// dragged percent.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchSeeking = false;
				seekDelta = 0;
				break;
			case MotionEvent.ACTION_UP:
				if (touchSeeking) {
					restartPlayback();
				}
				break;
		}
		// Returns false after forwarding, so the gesture detector still sees every event.
		gestureDetector.onTouchEvent(event);
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		saveProgress();
	}

	public final void saveProgress() {
		// A zero duration is replaced by 7200 seconds so the division below cannot fail.
		if (durationSec == 0) durationSec = 2 * 60 * 60;
		int position = startOffset + tickCount;
		// A position at or past the end is saved as 0. Example: 1890 of 3600 seconds stores
		// 3600000, 1890000 and 1710000 milliseconds.
		if (position >= durationSec) position = 0;
		progressPercent = position * 100 / durationSec;
		int remain = durationSec - position;

		// One row per key, stored in the img column, is updated if present and inserted otherwise.
		if (AppState.database.hasInfo(key)) {
			AppState.database.getWritableDatabase().execSQL("update info set duration=?, duration_watched=?, duration_remain=? where img=?", new Object[]{durationSec * 1000, position * 1000, remain * 1000, key});
		} else {
			AppState.database.getWritableDatabase().execSQL("insert into info(img, duration, duration_watched, duration_remain) values(?,?,?,?)", new Object[]{key, durationSec * 1000, position * 1000, remain * 1000});
		}
	}

	@Override
	public void tellMessage(int what) {
		String errorName = null;
		switch (what) {
			case 2:
				playerReady = true;
				break;
			case 4:
			case 103:
				if (System.currentTimeMillis() - AppState.lastUpdateTime < 60 * 1000) return;
				errorName = getString(R.string.hint_offline_error);
				break;
			case 100:
			case 101:
				errorName = getString(R.string.hint_no_program);
				break;
			case 102:
				if (System.currentTimeMillis() - AppState.lastUpdateTime < 60 * 1000) return;
				errorName = getString(R.string.hint_validation_error);
				break;
		}
		if (errorName != null) {
			String finalErrorName = errorName;
			runOnUiThread(() -> showErrorAndExit(finalErrorName));
		}
	}

}
