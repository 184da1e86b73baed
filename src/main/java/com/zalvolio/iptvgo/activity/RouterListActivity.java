/*
 * Shows a list of RouterEntry items in a RecyclerView through RouterAdapter. A
 * RouterTestClickListener on the test button gets the count label and the button, and a
 * RouterSelectionHandler is attached as the adapter's listener. A single-thread executor is
 * created for background work and shut down in onDestroy.
 */
package com.zalvolio.iptvgo.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.task.BaseLocaleActivity;
import app.task.RouterTestClickListener;
import app.task.RouterSelectionHandler;
import app.ui.list.RouterAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RouterListActivity extends BaseLocaleActivity {
    public static final int NONE = 0;
    /**
     * Final because this very instance is given to the adapter, so later changes to it are what
     * the list displays.
     */
    public final List<RouterEntry> routers = new LinkedList<>();
    public RouterAdapter adapter;
    public ExecutorService executorService;
    /**
     * Starts at -1, below any valid list position.
     */
    public int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_list);
        TextView tv_router_count = findViewById(R.id.tv_router_count);
        Button btn_test = findViewById(R.id.btn_test);
        btn_test.setOnClickListener(new RouterTestClickListener(this, tv_router_count, btn_test));
        adapter = new RouterAdapter(routers);
        adapter.listener = new RouterSelectionHandler(this);

        RecyclerView rc = findViewById(R.id.rv_router_list);
        rc.setAdapter(adapter);
        // One thread, so submitted tasks run one after another in submission order.
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
    }

    /**
     * Higher completeness sorts first. The raw Comparable cast throws ClassCastException when the other
     * object is not a RouterEntry.
     */
    public static class RouterEntry implements Comparable {
        public int roomId = 0;
        public int completeness = 0;
        public int transmission = 0;
        public String address = "";

        // 完整度高的在前，完整度相同时传输值高的在前
        @Override
        public int compareTo(Object o) {
            // Example: A(completeness 3, transmission 5) vs B(3, 9) gives Integer.compare(9, 5) =
            // 1, so B sorts before A.
            RouterEntry e = (RouterEntry) o;
            if (completeness > e.completeness) return -1;
            else if (completeness == e.completeness) return Integer.compare(e.transmission, transmission);
            else return 1;
        }
    }
}
