/*
 * Shows a channel grid for either the live list (TYPE 0) or the favorite list, both taken from
 * EpgCache, and handles remote-control input for it. Key handling scrolls the grid by rows and
 * pages, gathers typed digits into a number and toggles a favorite with MENU; selectChannel and
 * toggleFavorite update cells through int payloads on notifyItemChanged. For the live list with no
 * groups loaded, a refresh task runs at once and then every ten minutes. A result from
 * TimeShiftPlayActivity, started by playTimeShift with request code 1, selects the returned index.
 */
package com.zalvolio.iptvgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;

import com.zalvolio.iptvgo.coredata.Channel;
import app.data.EpgCache;
import app.task.BaseLocaleActivity;
import app.task.ChannelListenerC;
import app.task.ChannelDataRefreshTask;
import app.task.ChannelListenerD;
import app.task.ChannelListenerA;
import app.task.ChannelPlayNextTask;
import app.task.ChannelSelectTask;
import app.task.FavoriteSyncTask;
import app.ui.list.ChannelAdapter2;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ChannelActivity extends BaseLocaleActivity {
    public static final int DEFAULT_TYPE = 0;
    public int channelType;
    public List<Channel> channels;
    public int selectedIndex;
    public ChannelAdapter2 channelAdapter;
    public ExecutorService executor;
    public ScheduledExecutorService scheduler;
    /**
     * Set only when the refresh was scheduled, otherwise null; onDestroy checks for that.
     */
    public ScheduledFuture<?> refreshTask;
    public RecyclerView channelList;
    /**
     * Digits typed so far as one number; -1 means none yet.
     */
    public int typedNumber = -1;
    public TextView indexText;
    public TextView numberText;
    public Runnable hideNumberTask;

    public final void toggleFavorite(int index) {
        Channel channel = channels.get(index);
        // The toast is chosen from the state before the flip.
        AppUtils.showToast(this, channel.isFav ? R.string.hint_unfav : R.string.hint_fav);
        if (channel.isFav) {
            // sortedChannels and isFav move together: the channel is removed when it was a
            // favorite and added when it was not.
            EpgCache.sortedChannels.remove(channel);
        } else {
            EpgCache.sortedChannels.add(channel);
        }
        channel.isFav = !channel.isFav;
        channelAdapter.notifyItemChanged(index, 4);
        // Every id in sortedChannels is written with a trailing comma, e.g. ids 3 and 7 give
        // "3,7," and an empty set gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (Channel ch : EpgCache.sortedChannels) {
            sb.append(ch.channelId).append(",");
        }
        AppUtils.writeText(sb.toString(), new File(getFilesDir(), "newfav"));
        // The single-thread executor runs sync tasks one at a time in toggle order.
        executor.submit(new FavoriteSyncTask(channel));
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                View focused = channelAdapter.focusedView;
                // Row of the focused cell, its y over the cell height, or 0 when nothing is
                // focused. With heightRatio 5.5 the bound is (int) 4.5 = 4, so DOWN from row 4 or
                // lower puts selectedIndex at the top and consumes the key.
                float position = focused != null ? focused.getY() / channelAdapter.viewHeight : 0;
                if (position >= (int) (channelAdapter.heightRatio - 1)) {
                    ((GridLayoutManager) channelList.getLayoutManager()).scrollToPositionWithOffset(selectedIndex, 0);
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                View focused = channelAdapter.focusedView;
                float position = focused != null ? focused.getY() / channelAdapter.viewHeight : 0;
                // On the top row, UP scrolls so the item 44 before the selection sits at the top,
                // clamped at 0: selection 50 gives 6, selection 30 gives 0.
                if (position < 1) {
                    ((GridLayoutManager) channelList.getLayoutManager()).scrollToPositionWithOffset(Math.max(selectedIndex - 44, 0), 0);
                    return true;
                }
            } else if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
                inputDigit(event.getKeyCode() - KeyEvent.KEYCODE_0);
                return true;
            } else if (event.getKeyCode() >= KeyEvent.KEYCODE_NUMPAD_0 && event.getKeyCode() <= KeyEvent.KEYCODE_NUMPAD_9) {
                inputDigit(event.getKeyCode() - KeyEvent.KEYCODE_NUMPAD_0);
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
                GridLayoutManager mgr = (GridLayoutManager) channelList.getLayoutManager();
                // Jumps 48 positions from the first visible item, e.g. 100 to 148, only if that
                // index exists; past the end the key is still consumed.
                int toIndex = mgr.findFirstVisibleItemPosition() + 48;
                if (toIndex < channels.size()) {
                    mgr = (GridLayoutManager) channelList.getLayoutManager();
                    mgr.scrollToPositionWithOffset(toIndex, 0);
                    channelAdapter.notifyItemChanged(toIndex, 3);
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
                GridLayoutManager mgr = (GridLayoutManager) channelList.getLayoutManager();
                // Unlike PAGE_DOWN this always scrolls, clamped at 0, and also sets lastSelected.
                int toIndex = Math.max(mgr.findFirstVisibleItemPosition() - 48, 0);
                channelAdapter.lastSelected = toIndex;
                mgr = (GridLayoutManager) channelList.getLayoutManager();
                mgr.scrollToPositionWithOffset(toIndex, 0);
                channelAdapter.notifyItemChanged(toIndex, 3);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                toggleFavorite(selectedIndex);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        channelType = getIntent().getIntExtra("TYPE", DEFAULT_TYPE);
        if (channelType == 0) {
            this.channels = EpgCache.channelList;
            // Scheduled only for the live list and only while groupList is empty; an initial delay
            // of 0 makes the first run immediate.
            if (EpgCache.groupList.isEmpty()) {
                scheduler = Executors.newScheduledThreadPool(1);
                // 从现在开始每隔10分钟执行一次
                refreshTask = scheduler.scheduleAtFixedRate(new ChannelDataRefreshTask(this),0,10, TimeUnit.MINUTES);
            }
        } else {
            // Any other TYPE shows favoriteChannels with the playback title and icon.
            this.channels = EpgCache.favoriteChannels;
            TextView typeText = (TextView) findViewById(R.id.tv_channel_type);
            typeText.setText(R.string.txt_playback);
            ImageView typeIcon = (ImageView) findViewById(R.id.iv_channel_type);
            typeIcon.setImageResource(R.drawable.icon_backplay);
        }

        channelAdapter = new ChannelAdapter2(channels);
        channelAdapter.clickListener = new ChannelListenerC(this);
	channelAdapter.focusListener = new ChannelListenerD(this);
        channelAdapter.longClickListener = new ChannelListenerA(this);
        channelList = (RecyclerView) findViewById(R.id.rv_channel);
        channelList.setAdapter(channelAdapter);
        if (channels.contains(EpgCache.currentChannel)) {
            // Posted 20 ms later, after the adapter is attached: the grid's list (live or back-play)
            // selects the current channel where it holds it.
            channelList.postDelayed(new ChannelSelectTask(this),20);
        }
        indexText = (TextView) findViewById(R.id.tv_channel_index);
        // Starts at 1 / size, e.g. "1 / 120".
        indexText.setText(String.format(Locale.ENGLISH, "%d / %d", 1, channels.size()));
        numberText = (TextView) findViewById(R.id.tv_channel_num);
        // Posted only by inputDigit, 2 s after the last digit.
        hideNumberTask = new ChannelPlayNextTask(this);

        // toggleFavorite submits to this executor.
        executor = Executors.newSingleThreadExecutor();
    }

    public final void selectChannel(int index) {
        GridLayoutManager mgr = (GridLayoutManager) channelList.getLayoutManager();
        int first = mgr.findFirstVisibleItemPosition();
        // The cast applies before the multiplication: heightRatio 5.5 with first visible 40 gives
        // last 40 + 5 * 4 = 60, so 40 to 59 count as visible and any other index scrolls to the
        // top.
        int last = (int) channelAdapter.heightRatio * 4 + first;
        // The old selection gets payload 2 and the new one 3, then 1; lastSelected mirrors
        // selectedIndex.
        if (selectedIndex != -1) {
            channelAdapter.notifyItemChanged(selectedIndex, 2);
        }
        selectedIndex = index;
	channelAdapter.lastSelected = index;
        if (index < first || index >= last) {
            mgr = (GridLayoutManager) channelList.getLayoutManager();
            mgr.scrollToPositionWithOffset(index, 0);
        }
        channelAdapter.notifyItemChanged(index, 3);
        channelAdapter.notifyItemChanged(index, 1);
    }


    public final void inputDigit(int digit) {
        // Digits append while the number is 0 to 999, so up to four build up (12 then 3 gives
        // 123); from -1 or above 999 a digit starts over, so 1234 then 5 gives 5.
        if (typedNumber >= 0 && typedNumber <= 999) {
            typedNumber = typedNumber * 10 + digit;
        } else typedNumber = digit;
        numberText.setText(String.valueOf(typedNumber));
        numberText.setVisibility(View.VISIBLE);
        // Removing the earlier post restarts the 2 s timer on every digit.
        numberText.removeCallbacks(hideNumberTask);
        numberText.postDelayed(hideNumberTask, 2000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 1 is the one playTimeShift uses; a missing VIDEO_INDEX selects index 0.
            if (requestCode == 1 && data != null) {
                int index = data.getIntExtra("VIDEO_INDEX", 0);
                selectChannel(index);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.executor.shutdown();
        if (refreshTask != null) {
            // cancel(true) may interrupt a refresh in progress; scheduler is null when no refresh
            // was scheduled.
            refreshTask.cancel(true);
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    public final void playTimeShift(Channel channel) {
        Intent intent = new Intent(this, TimeShiftPlayActivity.class);
        // TYPE is always DEFAULT_TYPE here, and request code 1 routes the result to
        // onActivityResult's selection branch.
        intent.putExtra("TYPE", DEFAULT_TYPE);
        intent.putExtra("VIDEO_INDEX", channel.index);
        startActivityForResult(intent, 1);
    }
}
