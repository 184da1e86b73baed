/*
 * Base for VOD grid screens that show one page of items at a time. setupViews must run after
 * onCreate, because VodBaseHomeActivity's onCreate sets the content view, and it must run before
 * any key, fling or button input, because it creates contentView, handler and executor. It reads
 * the product, source and root URL from the intent, optionally fills a side navigator with five
 * entries, inflates the grid into the anchor view and wires fling, previous, next and goto
 * controls. Every page turn updates currentPage and the page label, then schedules the shared
 * PageLoadTask on the main-thread handler, which calls loadPage. loadPage has an empty body here,
 * so pages are loaded only where a subclass overrides it.
 */
package com.zalvetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.zalvolio.iptvgo.R;

import app.model.MenuItem;
import app.vod.adapter.BaseVodAdapter;
import app.vod.adapter.NavigatorAdapter;
import app.vod.ui.GridClickListener;
import app.vod.ui.GridNextPageListener;
import app.vod.ui.GridPrevPageListener;
import app.vod.ui.HomeDataHolder;
import app.vod.ui.PageJumpListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseGridActivity<V extends RecyclerView.ViewHolder> extends VodBaseHomeActivity {

    public ViewGroup bottomBar;
    public TextView pageText;
    public RecyclerView contentView;

    public ExecutorService executor;
    public BaseVodAdapter<V> adapter;

    public Handler handler;
    /**
     * One reused task instance, so removeCallbacks(pageTask) in turnPage cancels a pending load
     * before the next one is posted.
     */
    public final BaseGridActivity<V>.PageLoadTask pageTask = new PageLoadTask();

    public List<Map<String, String>> items = new ArrayList<>();

    /**
     * turnPage builds each page URL as prefix + "/" + n + ".xml", so page 3 becomes prefix/3.xml.
     */
    public String pageUrlPrefix;

    public int columnCount;
    public int rowCount;

    /**
     * Pages are 1-based; pageCount stays 0 until set elsewhere, and while it is 0 turnPage accepts
     * no page.
     */
    public int currentPage = 1;
    public int pageCount = 0;

    public Map<Integer, String> pageUrls = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupViews() {
        // These extras fill fields inherited from VodBaseHomeActivity and are forwarded to every
        // navigator target below.
        productType = getIntent().getIntExtra("PRODUCT_TYPE", 0);
        dbSource = getIntent().getStringExtra("DB_SOURCE");
        rootUrl = getIntent().getStringExtra("ROOT_URL");
        boolean showSidePanel = getIntent().getBooleanExtra("SHOW_SIDE_PANEL", false);
        navigatorIndex = getIntent().getIntExtra("NAVIGATOR_INDEX", 0);
        ViewGroup sidePanel = findViewById(R.id.vg_panel);

        if(!showSidePanel) {
            sidePanel.setVisibility(View.GONE);
        } else {
            // The entries get ids 0 to 4 in list order. Each target intent repeats the product
            // type and source, so the opened screen rebuilds the same context; the search entry
            // gets no ROOT_URL.
            ArrayList<MenuItem> list = new ArrayList<>();
            String text0 = getString(R.string.txt_vod_all);
            Intent intent0 = new Intent(this, VodTypeGridActivity.class);
            intent0.putExtra("PRODUCT_TYPE", productType);
            intent0.putExtra("DB_SOURCE", dbSource);
            intent0.putExtra("ROOT_URL", rootUrl);
            intent0.putExtra("SHOW_SIDE_PANEL", true);
            intent0.putExtra("NAVIGATOR_INDEX", 0);
            list.add(new MenuItem(0, text0, R.drawable.all, intent0));

            String text1 = getString(R.string.txt_vod_search);
            Intent intent1 = new Intent(this, VodSearchActivity.class);
            intent1.putExtra("PRODUCT_TYPE", productType);
            intent1.putExtra("DB_SOURCE", dbSource);
            list.add(new MenuItem(1, text1, R.drawable.search, intent1));

            String text2 = getString(R.string.txt_vod_record);
            Intent intent2= new Intent(this, VodFilmGridActivity.class);
            intent2.putExtra("PRODUCT_TYPE", productType);
            intent2.putExtra("DB_SOURCE", dbSource);
            intent2.putExtra("ROOT_URL", rootUrl);
            intent2.putExtra("CONTENT_TYPE", 2);
            list.add(new MenuItem(2, text2, R.drawable.record, intent2));

            String text3 = getString(R.string.txt_vod_fav_film);
            Intent intent3= new Intent(this, VodFilmGridActivity.class);
            intent3.putExtra("PRODUCT_TYPE", productType);
            intent3.putExtra("DB_SOURCE", dbSource);
            intent3.putExtra("ROOT_URL", rootUrl);
            intent3.putExtra("CONTENT_TYPE", 1);
            list.add(new MenuItem(3, text3, R.drawable.movie, intent3));

            String text4 = getString(R.string.txt_vod_fav_people);
            Intent intent4= new Intent(this, VodPeopleGridActivity.class);
            intent4.putExtra("PRODUCT_TYPE", productType);
            intent4.putExtra("DB_SOURCE", dbSource);
            intent4.putExtra("ROOT_URL", rootUrl);
            intent4.putExtra("CONTENT_TYPE", 1);
            list.add(new MenuItem(4, text4, R.drawable.people, intent4));

            NavigatorAdapter navigatorAdapter = new NavigatorAdapter(list);
            navigatorAdapter.listener = new HomeDataHolder(this, list);
            // Selected and focused are both set to navigatorIndex so the entry for the current
            // screen starts highlighted.
            navigatorAdapter.selectedPosition = navigatorAdapter.focusedPosition = navigatorIndex;
            RecyclerView categoryView = findViewById(R.id.rv_navigator);
            categoryView.setAdapter(navigatorAdapter);
        }

        anchorView = findViewById(R.id.vg_anchor);
        // The grid is attached into anchorView, so rv_content, vg_bottom and the page controls can
        // be found only after this inflate.
        LayoutInflater.from(this).inflate(R.layout.activity_vod_base_grid, anchorView, true);
        contentView = findViewById(R.id.rv_content);
        // a mostly vertical fling turns the page
        contentView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // A fling counts only when vertical speed is at least the horizontal; for example
                // velocityY 500 with velocityX 100 turns to the next page, while velocityY 40 does
                // nothing. Returning false in all cases leaves RecyclerView's own fling scrolling
                // in effect.
                if (Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                } else if (velocityY > 60) {
                    turnPage(1);
                } else if (velocityY < -60) {
                    turnPage(-1);
                }
                return false;
            }
        });

        bottomBar = findViewById(R.id.vg_bottom);
        // The bottom bar starts hidden and is not shown again in this class.
        bottomBar.setVisibility(View.GONE);
        pageText = findViewById(R.id.tv_page);

        ViewGroup leftButton = findViewById(R.id.vg_left);
        leftButton.setOnClickListener(new GridPrevPageListener(this));
        ViewGroup rightButton = findViewById(R.id.vg_right);
        rightButton.setOnClickListener(new GridNextPageListener(this));
        TextView gotoButton = findViewById(R.id.tv_goto);
        gotoButton.setOnClickListener(new GridClickListener(this));

        // A cached pool, shut down in onDestroy; the null check there covers an activity destroyed
        // before setupViews ran.
        executor = Executors.newCachedThreadPool();
        // Bound to the main looper, so the delayed PageLoadTask and therefore loadPage run on the
        // UI thread.
        handler = new Handler(getMainLooper());
    }

    public void showGotoDialog() {
        View inputView = LayoutInflater.from(this).inflate(R.layout.layout_input_field, null);
        EditText input = inputView.findViewById(R.id.et_input);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.txt_vod_goto);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // The typed page number is handled by PageJumpListener; Cancel only closes the dialog.
        builder.setView(inputView).setPositiveButton(R.string.ok, new PageJumpListener(this, input)).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                // Only a fresh press, not auto-repeat, on the top row goes back a page; on page 1
                // focus moves up as usual. With columnCount 4, focus 3 gives row 3 / 4 = 0.
                // columnCount must be non-zero by the time keys arrive.
                if (contentView.findFocus() != null && event.getRepeatCount() < 1 && pageCount > 0 && currentPage > 1 && adapter.focusedPosition / columnCount == 0) {
                    turnPage(-1);
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // With columnCount 4 and rowCount 2, focus 5 gives row 5 / 4 = 1, the last row, so
                // Down loads the next page; on the last page focus moves down as usual.
                if (contentView.findFocus() != null && event.getRepeatCount() < 1 && pageCount > 1 && currentPage < pageCount && adapter.focusedPosition / columnCount == rowCount - 1) {
                    turnPage(1);
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                // The Menu key opens the goto dialog and consumes the event.
                showGotoDialog();
                return true;
            }
        }
        // Keys not consumed above keep their default handling, including normal focus movement.
        return super.onKeyDown(keyCode, event);
    }

    public void turnPage(int direction) {
        // With currentPage 2 and pageCount 5, direction 1 gives page 3, while direction 1 on page
        // 5 gives 6 and is ignored; direction 0 reloads the current page.
        int pageToLoad = currentPage + direction;
        if (pageToLoad > 0 && pageToLoad <= pageCount) {
            currentPage = pageToLoad;
            updatePageText();
            String pageUrl = pageUrlPrefix + "/" + pageToLoad + ".xml";
            // delay the load so quick repeated page turns only load the last page
            handler.removeCallbacks(pageTask);
            pageTask.pageUrl = pageUrl;
            pageTask.pageNumber = pageToLoad;
            // Each call within 160 ms replaces the pending load, so only the last page reached is
            // loaded.
            handler.postDelayed(pageTask, 160L);
        }
    }

    public void updatePageText() {
        // A fixed locale keeps the digits the same in every app language, for example "3 / 5".
        pageText.setText(String.format(Locale.ENGLISH, "%d / %d", currentPage, pageCount));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a page load still waiting on the handler, so loadPage is not called after destroy.
        handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * The fields are read when run() executes, so the values from the last turnPage call are the
     * ones loaded.
     */
    public class PageLoadTask implements Runnable {

        public int pageNumber;
        public String pageUrl;

        @Override
        public void run() {
            loadPage(pageUrl, pageNumber);
        }
    }

    public void loadPage(String pageUrl, int pageNumber) {
    }
}
