/*
 * Shows a category list beside a paged grid of items and loads each grid page from the local
 * `movie` table, fetching it from the server only when that table has no rows for it.
 * `selectCategory` resets `currentCategory`, `currentPage` and both selections, then calls
 * `loadBriefs` directly or, for a category whose `logo` is "cr", first shows a password dialog.
 * When a page has no rows, `loadBriefs` posts the shared `fetchRunnable` on `handler`, which
 * submits a `CategoryLoadTask` to `executor`. D-pad keys at the top and bottom rows of the grid
 * step `currentPage` and reload. `loadBriefs` and `loadNextPage` dereference `currentCategory`, so
 * a category must be selected first.
 */
package com.prinolix.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;

import app.vod.actions.BaseActivity;
import app.vod.actions.CategoryActionAdapter;
import app.vod.actions.CategoryChoiceListener;
import app.vod.actions.CategoryFavoriteClickListener;
import app.vod.actions.CategoryFetchTask;
import app.vod.actions.CategoryFlingListener;
import app.vod.actions.CategoryHandler;
import app.vod.actions.CategoryItemAdapter;
import app.vod.actions.CategoryItemClickListener;
import app.vod.actions.CategoryLoadTask;
import app.vod.actions.CategoryRecordClickListener;
import app.vod.actions.CategorySearchClickListener;
import app.vod.actions.PasswordDialogListener;
import app.vod.adapter2.CategoryAdapter;
import app.vod.adapter2.MovieAdapter;
import app.cache.AppState;
import app.cache.CryptoKeys;
import app.model2.Brief;
import app.model2.ChannelInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CategoryActivity extends BaseActivity {
    public static final int placeholderIndex = 0;

    public Handler handler;
    public ExecutorService executor;

    public final List<ChannelInfo> categories = new ArrayList<>();
    public CategoryAdapter categoryAdapter;
    public RecyclerView categoryList;
    /**
     * Index of the highlighted category, or -1 before any is chosen; `selectCategory` only clears
     * the old highlight when this is not -1.
     */
    public int selectedCategory = -1;

    public final List<Brief> briefs = new ArrayList<>();
    public MovieAdapter briefAdapter;
    public RecyclerView briefList;
    public int selectedBrief = -1;

    public ChannelInfo currentCategory;
    /**
     * One-based page number within `currentCategory`; stays -1 until `selectCategory` sets it to
     * 1.
     */
    public int currentPage = -1;
    public TextView pageText;

    /**
     * A single reusable instance whose `run` passes `categoryIndex` to `selectCategory`.
     */
    public final CategorySelector selectRunnable = new CategorySelector();

    public final CategoryPageFetcher fetchRunnable = new CategoryPageFetcher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Runs on the main looper and is shared by the grid adapter and the delayed
        // `fetchRunnable`.
        handler = new CategoryHandler(this, getMainLooper());

        categoryAdapter = new CategoryAdapter(categories);
        categoryAdapter.clickListener = new CategoryActionAdapter(this);
        categoryAdapter.focusListener = new CategoryItemAdapter(this);
        categoryList = findViewById(R.id.rv_category);
        categoryList.setAdapter(categoryAdapter);

        // `onKeyDown` also treats 4 as the grid row width, both for paging and for the left-edge
        // check.
        briefAdapter = new MovieAdapter(briefs, 4, false, handler);
        briefAdapter.clickListener = new CategoryItemClickListener(this);
        briefAdapter.focusListener = new CategoryChoiceListener(this);
        briefList = findViewById(R.id.rv_brief);
        briefList.setAdapter(briefAdapter);
        briefList.setOnFlingListener(new CategoryFlingListener(this));

        pageText = findViewById(R.id.tv_page);

        ViewGroup searchView = findViewById(R.id.vg_search);
        searchView.setOnClickListener(new CategorySearchClickListener(this));

        ViewGroup recordView = findViewById(R.id.vg_record);
        recordView.setOnClickListener(new CategoryRecordClickListener(this));

        ViewGroup favoriteView = findViewById(R.id.vg_favorite);
        favoriteView.setOnClickListener(new CategoryFavoriteClickListener(this));

        // A cached pool lets several page fetches run at once.
        executor = Executors.newCachedThreadPool();

        // Emptying `movie` before the first fetch means `loadBriefs` only finds rows stored during
        // this activity's life.
        AppState.database.getWritableDatabase().execSQL("delete from movie");
        executor.submit(new CategoryFetchTask(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            // Consuming DOWN on the last category keeps focus from leaving the end of the list.
            if (categoryList.findFocus() != null && categoryAdapter.focusPosition == categories.size() - 1) {
                return true;
            }

            // `getRepeatCount() < 1` acts only on the first press, so holding the key does not
            // skip through pages.
            if (briefList.findFocus() != null && event.getRepeatCount() < 1) {
                int currentPosition = briefAdapter.focusPosition;
                int briefCount = briefs.size();
                int visibleRow = 4;
                // This matches the last four positions. With 16 items, focus 12 to 15 turns the
                // page; with 10 items, positions 6 and up do.
                if (currentPosition >= briefCount - visibleRow) {
                    loadNextPage();
                    return true;
                }
            }
        } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
            if (briefList.findFocus() != null && event.getRepeatCount() < 1) {
                int currentPosition = briefAdapter.focusPosition;
                int visibleRow = 4;
                // This matches the first four positions. At page 1 the key is still consumed, so
                // focus cannot leave the top of the grid.
                if (currentPosition >= 0 && currentPosition < visibleRow) {
                    if (currentPage > 1) {
                        currentPage--;
                        loadBriefs();
                    }
                    return true;
                }
            }
        } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
            // The left column holds positions 0, 4, 8 and so on; from there the selected category
            // gets payload 3 and the key is consumed.
            if (briefAdapter.focusPosition % 4 == 0) {
                categoryAdapter.notifyItemChanged(selectedCategory, 3);
                return true;
            }
        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            if (categoryList.findFocus() != null) {
                // RIGHT from the category list is always consumed while items exist. Item 0 gets
                // payload 3 only when the focused category is the selected one.
                if (briefs.size() > 0) {
                    if (categoryAdapter.focusPosition == selectedCategory) {
                        briefAdapter.notifyItemChanged(0, 3);
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public final void selectCategory(int position) {
        // Picking the category that is already selected does nothing, so its page and selection
        // are kept.
        if (selectedCategory == position) return;

        // Cancel background tasks;
        handler.removeCallbacksAndMessages(null);

        // Payload 2 is sent to the old category and payload 1 to the new one.
        if (selectedCategory != -1) {
            categoryAdapter.notifyItemChanged(selectedCategory, 2);
        }
        categoryAdapter.notifyItemChanged(position, 1);
        selectedCategory = position;
        categoryAdapter.selectedPosition = position;

        // The item list is about to be replaced, so the old item index would point into the wrong
        // data.
        if (selectedBrief != -1) {
            briefAdapter.notifyItemChanged(selectedBrief, 2);
        }
        selectedBrief = -1;
        briefAdapter.selectedPosition = -1;

        currentCategory = categories.get(position);
        currentPage = 1;

        // The grid is cleared before the password check, so a protected category's previous items
        // are not left on screen.
        briefs.clear();
        briefAdapter.notifyDataSetChanged();

        // For a "cr" category this branch only shows the dialog; `loadBriefs` is not called
        // directly here.
        if (currentCategory.logo.equals("cr")) {
            View passwordView = LayoutInflater.from(this).inflate(R.layout.layout_password, null);
            EditText editText = passwordView.findViewById(R.id.et_password);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.hint_input_password);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setView(passwordView)
                    .setPositiveButton(R.string.ok, new PasswordDialogListener(this, editText))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            loadBriefs();
        }
    }

    /**
     * Each row's `img` and `url` are stored as Base64 of encrypted bytes. They are decrypted with
     * `CryptoKeys.KEY` into a poster file name and a detail path, both rebased on
     * `AppState.vodRootBase`.
     */
    public final void loadBriefs() {
        SQLiteOpenHelper database = AppState.database;
        String group = currentCategory.group;
        int page = currentPage;
        List<Brief> list = new ArrayList<>(8);
        Cursor cursor = database.getReadableDatabase()
                .rawQuery("select name, img, url, type from movie where category = ? and page = ?",
                        new String[]{group, String.valueOf(page)});
        while (cursor.moveToNext()) {
            Brief brief = new Brief();
            brief.category = group;
            brief.name = cursor.getString(cursor.getColumnIndex("name"));
            String img = cursor.getString(cursor.getColumnIndex("img"));
            // `img` keeps the stored encrypted form, while `posterName` gets the decrypted name.
            // If decryption fails, both hold the stored string.
            brief.img = img;
            try {
                img = new String(AppUtils.decrypt(Base64.decode(img, 0), CryptoKeys.KEY), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.posterName = img;
            brief.posterUrl = AppState.vodRootBase + "vod/pic/" + img;
            String url = cursor.getString(cursor.getColumnIndex("url"));
            // If decryption fails, the assignment never happens, so `url` stays the stored string
            // without the `vod/xml2/` prefix.
            try {
                url = AppState.vodRootBase + "vod/xml2/"
                        + new String(AppUtils.decrypt(Base64.decode(url, 0), CryptoKeys.KEY), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            brief.url = url;
            brief.type = cursor.getString(cursor.getColumnIndex("type"));
            list.add(brief);
        }
        cursor.close();

        // The total page count is cached per group as a string; with page 3 of 12 this shows "3 /
        // 12".
        if (AppState.stringCacheAlt.containsKey(currentCategory.group)) {
            pageText.setText(String.format(Locale.ENGLISH, "%d / %s", currentPage, AppState.stringCacheAlt.get(currentCategory.group)));
        }

        if (list.isEmpty()) {
            // `fetchRunnable` is one shared object. Removing the pending post before refilling it
            // means quick page changes collapse into a single fetch, 160 ms after the last change.
            handler.removeCallbacks(fetchRunnable);
            fetchRunnable.category = currentCategory;
            // `currentCategory.url` is a format pattern that takes the page number as its only
            // argument.
            fetchRunnable.url = String.format(currentCategory.url, currentPage);
            fetchRunnable.page = currentPage;
            handler.postDelayed(fetchRunnable, 160);
        } else {
            if (currentPage > 1) {
                // On the last page (for example page 12 of "12"), the adapter's selection is set
                // to 0. `requireNonNull` throws if no total is cached for the group.
                if (currentPage >= Integer.parseInt(Objects.requireNonNull(AppState.stringCacheAlt.get(currentCategory.group)))) {
                    briefAdapter.selectedPosition = 0;
                }
            }
            briefs.clear();
            briefs.addAll(list);
            briefAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Advances only while below the cached total, so on the last page this does nothing. It throws
     * if the total is missing or not numeric.
     */
    public final void loadNextPage() {
        if (currentPage < Integer.parseInt(Objects.requireNonNull(AppState.stringCacheAlt.get(currentCategory.group)))) {
            currentPage++;
            loadBriefs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel background tasks;
        handler.removeCallbacksAndMessages(null);
        // Pending handler posts are removed before `shutdown`, so a queued `fetchRunnable` cannot
        // submit to a shut-down executor, which would throw `RejectedExecutionException`.
        executor.shutdown();
    }

    public class CategorySelector implements Runnable {
        public int categoryIndex;

        @Override
        public void run() {
            selectCategory(categoryIndex);
        }
    }

    public class CategoryPageFetcher implements Runnable {
        public ChannelInfo category;
        public String url;
        public int page;

        @Override
        public void run() {
            String target = url.substring(url.indexOf("/", 8) + 1);
            executor.submit(new CategoryLoadTask(CategoryActivity.this, AppState.vodRootBase + target, page, category));
        }
    }
}
