/*
 * Shows back-play listings for one channel: a row of date tabs and a grid of programs for the
 * selected date. The Channel comes from the CHANNEL extra, and a BackplayEpgLoader is submitted to
 * a single-thread executor once both lists are set up. dates and programsByDate hold the data, and
 * selectDate copies one date's list into currentPrograms, the list the program adapter shows.
 * dispatchKeyEvent steers D-pad keys between dates, using int payloads on notifyItemChanged that
 * the adapters interpret.
 */
package com.zalvolio.iptvgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import com.zalvolio.iptvgo.coredata.Channel;
import app.data.EpgCache;
import app.task.BackplayEpgLoader;
import app.task.BackplayListener;
import app.task.BackplayListener2;
import app.task.BackplayProgressListener;
import app.task.BackplaySeekListener;
import app.task.BaseLocaleActivity;
import app.task.ReverseStringOrder;
import app.ui.list.TabAdapter;
import app.ui.list.TextAdapter;
import app.ui.list.TimeTextGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackplayActivity extends BaseLocaleActivity {
    public static final int DEFAULT_INDEX = 0;

    public Channel channel;
    /**
     * Keys ordered by ReverseStringOrder.REVERSE_ORDER rather than natural string order.
     */
    public final Map<String, String> sortedNames = new TreeMap<>(ReverseStringOrder.REVERSE_ORDER);
    /**
     * selectDate looks these lists up by the strings held in dates.
     */
    public final Map<String, ArrayList<String>> programsByDate = new HashMap<>();
    public TabAdapter dateAdapter;
    public TextAdapter programAdapter;
    public RecyclerView dateList;
    public RecyclerView programList;
    public ExecutorService executor;
    public final List<String> dates = new ArrayList<>();
    /**
     * -1 until a date is chosen; selectDate compares against it to skip repeats, and the
     * LEFT/RIGHT arithmetic uses it.
     */
    public int selectedDate = -1;
    public long lastKeyTime = 0;
    public final List<String> currentPrograms = new ArrayList<>();
    /**
     * Starts at -1; the UP key only moves focus back to the dates while it is 0.
     */
    public int focusZone = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backplay);

        Intent intent = getIntent();
        // The intent must carry CHANNEL, since the channel is used straight away.
        channel = intent.getParcelableExtra("CHANNEL");
        TextView nameView = (TextView) findViewById(R.id.tv_channel);
        nameView.setText(channel.videoName);
        nameView.setCompoundDrawables(EpgCache.logoCache.get(channel.bitrate), null, null, null);

        dateAdapter = new TabAdapter(dates);
        dateAdapter.clickListener = new BackplayProgressListener(this);
        dateAdapter.focusListener = new BackplaySeekListener(this);
        dateList = (RecyclerView) findViewById(R.id.rv_date);
        dateList.setAdapter(dateAdapter);

        programAdapter = new TimeTextGridAdapter(currentPrograms, 3);
        programAdapter.clickListener = new BackplayListener2(this);
        programAdapter.focusListener = new BackplayListener(this);
        programList = (RecyclerView) findViewById(R.id.rv_program);
        programList.setAdapter(programAdapter);

        executor = Executors.newSingleThreadExecutor();
        executor.submit(new BackplayEpgLoader(this));
    }

    public final void selectDate(int index) {
        // Negative indexes and the already selected index return without changes.
        if (index < 0 || index > dates.size()) return;
        if (selectedDate == index) return; // 已经是当前日期则不重复处理
        // Payload 2 goes to the old tab and 1 to the new one; on the first call there is no old
        // tab.
        if (selectedDate != -1) {
            dateAdapter.notifyItemChanged(selectedDate, 2);
        }
        dateAdapter.notifyItemChanged(index, 1);
        selectedDate = index;
        dateAdapter.selectedPosition = index;
        String date = dates.get(selectedDate);
        currentPrograms.clear();
        // A date missing from programsByDate leaves the grid empty rather than showing the
        // previous date's programs.
        if (programsByDate.containsKey(date)) {
            currentPrograms.addAll(programsByDate.get(date));
        }
        ((TimeTextGridAdapter) programAdapter).datePrefix = date;
        programAdapter.notifyDataSetChanged();
        programList.smoothScrollToPosition(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true for these keys keeps the default focus search from running; LEFT and
        // RIGHT within 200 ms of the last accepted press are swallowed.
        if (!dates.isEmpty() && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (System.currentTimeMillis() - lastKeyTime < 200L) {
                    return true;
                }
                lastKeyTime = System.currentTimeMillis();
                // Wraps around: with 5 dates and selectedDate 0, LEFT targets (0 - 1 + 5) % 5 = 4,
                // and RIGHT from 4 targets 0; with selectedDate -1, RIGHT targets 0.
                dateAdapter.notifyItemChanged((selectedDate - 1 + dates.size()) % dates.size(), 3);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (System.currentTimeMillis() - lastKeyTime < 200L) {
                    return true;
                }
                lastKeyTime = System.currentTimeMillis();
                dateAdapter.notifyItemChanged((selectedDate + 1) % dates.size(), 3);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (programList.findFocus() != null && focusZone == 0) { //需要判断focusZone
                    dateAdapter.notifyItemChanged(selectedDate, 3);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loader's executor from taking new tasks; a task already running is not
        // interrupted.
        executor.shutdown();
    }
}
