/*
 * Browses one VOD category as a paged grid of films, with a category filter bar and page controls.
 * onCreate reads the intent, wires every control to its listener class, and derives baseUrl by
 * cutting the file name off allUrl. It then submits a CategoryParseTask for page 1 and a
 * CategoryTypeLoadTask on a cached executor. Page turns update the label and post the shared
 * PageLoadTask with a delay on CategoryHandler, which runs on the main looper; that task hands
 * parsing back to the executor. The lists categories, filterItems and contentItems are final and
 * shared with the adapters and tasks, so they are changed in place.
 */
package com.zalvetor.activity;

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

import app.vod.adapter.CategoryAdapter;
import app.vod.adapter.FilmAdapter;
import app.vod.ui.CategoryCheckListener;
import app.vod.ui.CategoryHandler;
import app.vod.ui.CategoryLoadTask;
import app.vod.ui.CategoryNextClick;
import app.vod.ui.CategoryPageCallback;
import app.vod.ui.CategoryPageClickListener;
import app.vod.ui.CategoryPageDialogListener;
import app.vod.ui.CategoryParseTask;
import app.vod.ui.CategoryPrevClick;
import app.vod.ui.CategoryPrevPageClickListener;
import app.vod.ui.CategoryRefreshClick;
import app.vod.ui.CategorySearchClickListener;
import app.vod.ui.CategorySwipeListener;
import app.vod.ui.CategoryTabClickListener;
import app.vod.ui.CategoryTypeLoadTask;
import app.vod.ui.FilmOpenListener;
import app.vod.ui.LocaleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodCategoryActivity extends LocaleActivity {

    public static final int DEFAULT_VALUE = 0;

    public ViewGroup filterBar;
    public TextView filterText;
    public RecyclerView contentView;
    public TextView pageText;
    public TextView totalText;
    public TextView allTab;

    public ExecutorService executor;
    public CategoryAdapter categoryAdapter;
    public FilmAdapter contentAdapter;

    public Handler handler;
    public final PageLoadTask pageTask = new PageLoadTask();

    /**
     * Each entry is read with the keys "type" (shown as filter text) and "link" (passed to
     * CategoryLoadTask).
     */
    public final List<Map<String, String>> categories = new ArrayList<>();
    public int categoryIndex = 0;

    public String allUrl;
    public String filterUrl;

    public final Map<String, String> categoryFilter = new HashMap<>();
    public final List<Map<String, String>> filterItems = new ArrayList<>();
    /**
     * -1 marks no filter chosen yet.
     */
    public int filterIndex = -1;

    public final List<Map<String, String>> contentItems = new ArrayList<>();

    public int productType;
    public String vodType;
    public String dbSource;

    public String baseUrl;
    /**
     * Pages are 1-based; while pageCount is 0, turnPage accepts no page.
     */
    public int currentPage = 1;
    public int pageCount = 0;
    public int totalNum = 0;

    public final Map<Integer, String> pageUrls = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_category);
        productType = getIntent().getIntExtra("PRODUCT_TYPE", 0);
        dbSource = getIntent().getStringExtra("DB_SOURCE");
        allUrl = getIntent().getStringExtra("ALL_URL");
        filterUrl = getIntent().getStringExtra("FILTER_URL");
        vodType = getIntent().getStringExtra("VOD_TYPE");
        String title = getIntent().getStringExtra("TITLE");
        final TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        ViewGroup searchButton = findViewById(R.id.vg_search);
        searchButton.setOnClickListener(new CategorySearchClickListener(this, title));
        allTab = findViewById(R.id.tv_all);
        allTab.setSelected(true);
        ViewGroup allButton = findViewById(R.id.vg_all);
        allButton.setOnClickListener(new CategoryTabClickListener(this));

        filterBar = findViewById(R.id.vg_filter);
        filterText = findViewById(R.id.tv_filter);
        ViewGroup prevFilterButton = findViewById(R.id.vg_pre_filter);
        prevFilterButton.setOnClickListener(new CategoryPrevClick(this));
        ViewGroup nextFilterButton = findViewById(R.id.vg_next_filter);
        nextFilterButton.setOnClickListener(new CategoryPageClickListener(this));
        RecyclerView categoryView = findViewById(R.id.rv_category);
        categoryAdapter = new CategoryAdapter(filterItems);
        categoryAdapter.clickListener = new CategoryPageCallback(this);
        categoryView.setAdapter(categoryAdapter);

        pageText = findViewById(R.id.tv_page);
        totalText = findViewById(R.id.tv_num);
        ViewGroup leftButton = findViewById(R.id.vg_left);
        leftButton.setOnClickListener(new CategoryPrevPageClickListener(this));
        ViewGroup rightButton = findViewById(R.id.vg_right);
        rightButton.setOnClickListener(new CategoryNextClick(this));
        TextView gotoButton = findViewById(R.id.tv_goto);
        gotoButton.setOnClickListener(new CategoryRefreshClick(this));

        handler = new CategoryHandler(this, getMainLooper());

        contentView = findViewById(R.id.rv_content);
        // contentItems and the CategoryHandler are both passed in, so the grid and the handler
        // work on the same data and main-thread queue.
        contentAdapter = new FilmAdapter(contentItems, productType, 4, 2, false, false, handler);
        contentAdapter.itemClickListener = new FilmOpenListener(this);
        contentAdapter.itemFocusListener = new CategoryCheckListener(this);
        contentView.setAdapter(contentAdapter);
        contentView.setOnFlingListener(new CategorySwipeListener(this));

        executor = Executors.newCachedThreadPool();
        // allUrl must contain a '/'; otherwise lastIndexOf returns -1 and substring(0, -1) throws.
        // For "a/b/1.xml", baseUrl is "a/b", and turnPage later builds "a/b/3.xml" for page 3.
        int fileSeparator = allUrl.lastIndexOf("/");
        baseUrl = allUrl.substring(0, fileSeparator);
        // The first page is submitted directly, without the 160 ms delay that turnPage adds.
        loadCategoryPage(allUrl, 1);
        executor.submit(new CategoryTypeLoadTask(this));
    }

    public final void showGotoDialog() {
        View inputView = LayoutInflater.from(this).inflate(R.layout.layout_input_field, null);
        EditText et_input = inputView.findViewById(R.id.et_input);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.txt_vod_goto);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // The entered page is applied by CategoryPageDialogListener.
        builder.setView(inputView).setPositiveButton(R.string.ok, new CategoryPageDialogListener(this, et_input)).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (contentView.findFocus() != null && event.getRepeatCount() < 1) {
                    // The grid is taken to be four columns wide here, so focus 2 gives row 2 / 4 =
                    // 0; Up on that top row goes back a page, but only on a fresh press and when a
                    // previous page exists.
                    if (pageCount > 0 && currentPage > 1 && contentAdapter.focusedPosition / 4 == 0) {
                        turnPage(-1);
                        return true;
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (contentView.findFocus() != null && event.getRepeatCount() < 1) {
                    // Row 1 counts as the last row: focus 5 gives 5 / 4 = 1, so Down there loads
                    // the next page when one exists.
                    if (pageCount > 1 && currentPage < pageCount && contentAdapter.focusedPosition / 4 == 1) {
                        turnPage(1);
                        return true;
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                showGotoDialog();
                return true;
            }
        }
        // Unconsumed keys keep their default handling, so focus moves normally on the first or
        // last page.
        return super.onKeyDown(keyCode, event);
    }

    public final void turnPage(int direction) {
        // With currentPage 1 and pageCount 4, direction -1 gives 0 and is ignored, while direction
        // 1 gives 2.
        int page = currentPage + direction;
        if (page > 0 && page <= pageCount) {
            currentPage = page;
            updatePageText();
            String pageUrl = baseUrl + "/" + page + ".xml";
            // delay the load so quick repeated page turns only load the last page
            handler.removeCallbacks(pageTask);
            pageTask.pageUrl = pageUrl;
            pageTask.pageNumber = page;
            handler.postDelayed(pageTask, 160L);
            // direction 0 reloads the current page and keeps the grid's selection; a real turn
            // resets it to the first item.
            if (direction != 0) {
                contentAdapter.selectedPosition = 0;
            }
        }
    }

    public final void loadCategoryPage(String url, int page) {
        executor.submit(new CategoryParseTask(this, page, url));
    }

    public final void updatePageText() {
        pageText.setText(String.format(Locale.ENGLISH, "%d / %d", currentPage, pageCount));
        // The total is formatted with the string resource txt_vod_num, so that resource must
        // contain a placeholder for one integer.
        totalText.setText(String.format(getString(R.string.txt_vod_num), totalNum));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending page loads and messages before the executor is shut down; tasks already
        // running are not interrupted by shutdown.
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    // cycles through the categories, wrapping around at both ends
    public final void switchCategory(int direction) {
        if (categories.isEmpty()) {
            return;
        }
        int index = categoryIndex + direction;
        // Adding the size before the modulo makes -1 wrap to the end: with 3 categories, index 0
        // and direction -1 gives (3 - 1) % 3 = 2, and index 2 with direction 1 gives (3 + 3) % 3 =
        // 0.
        categoryIndex = (categories.size() + index) % categories.size();
        Map<String, String> category = categories.get(categoryIndex);
        String type = category.get("type");
        String link = category.get("link");
        // The label changes at once, before CategoryLoadTask finishes.
        filterText.setText(type);
        executor.submit(new CategoryLoadTask(this, type, link));
    }

    public class PageLoadTask implements Runnable {

        public String pageUrl;
        public int pageNumber;

        @Override
        public void run() {
            // This runs on the handler's main thread, so the parsing itself is handed to the
            // executor.
            executor.submit(new CategoryParseTask(VodCategoryActivity.this, pageNumber, pageUrl));
        }
    }
}
