/*
 * Runs a search screen: an on-screen keyboard list feeds a text field, and results arrive as a
 * JSON object that updateResults turns into SearchItem rows for a result grid. The keyboard
 * adapter calls back through SearchListener and result clicks go through SearchListenerAdapter,
 * while the result adapter also holds a SearchMessageHandler bound to the main looper.
 * searchResults is one list shared with the result adapter, so it is refilled in place and the
 * adapter notified rather than replaced. onDestroy drops pending handler messages and shuts the
 * thread pool down.
 */
package com.prinolix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;

import app.cache.AppState;
import app.cache.CryptoKeys;
import app.model2.SearchItem;
import app.vod.actions.BaseActivity;
import app.vod.actions.SearchListener;
import app.vod.actions.SearchListenerAdapter;
import app.vod.actions.SearchMessageHandler;
import app.vod.adapter2.KeyboardAdapter;
import app.vod.adapter2.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    public RecyclerView keyboardList;
    public EditText searchInput;
    public RecyclerView resultList;
    public SearchResultAdapter resultAdapter;
    public TextView resultCountText;
    public ExecutorService executor;
    public ProgressBar loadingBar;
    public Handler resultHandler;
    /**
     * Final and passed by reference to SearchResultAdapter, so it is only ever cleared and
     * refilled.
     */
    public final List<SearchItem> searchResults = new ArrayList<>();

    public int selectedIndex = -1;

    /**
     * Time of the last DPAD_DOWN press that onKeyDown let through, in milliseconds; 0 lets the
     * first press pass.
     */
    public long lastKeyTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchInput = (EditText) findViewById(R.id.et_content);
        KeyboardAdapter keyboardAdapter = new KeyboardAdapter();
        keyboardAdapter.keyListener = new SearchListener(this);
        keyboardAdapter.notifyDataSetChanged();
        keyboardList = (RecyclerView) findViewById(R.id.rv_keyboard);
        keyboardList.setAdapter(keyboardAdapter);

        resultHandler = new SearchMessageHandler(this, getMainLooper());
        resultCountText = (TextView) findViewById(R.id.tv_search_result_count);
        resultAdapter = new SearchResultAdapter(searchResults, resultHandler);
        resultAdapter.clickListener = new SearchListenerAdapter(this);
        resultList = (RecyclerView) findViewById(R.id.rv_search_result);
        // The result grid starts unfocusable so D-pad focus stays on the keyboard until
        // updateResults finds at least one item.
        resultList.setFocusable(false);
        resultList.setAdapter(resultAdapter);
        loadingBar = (ProgressBar) findViewById(R.id.pb);
	loadingBar.setVisibility(View.GONE);

        executor = Executors.newCachedThreadPool();
    }

    public final void updateResults(JSONObject obj) {
        // Cleared first, so a null object leaves the list empty, and a JSON error keeps only the
        // items parsed before it. The method touches views, so it must run on the main thread.
        searchResults.clear();
        if (obj != null) {
            try {
                byte[] key = CryptoKeys.KEY;
                JSONArray items = obj.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String directory = item.getString("folder");
                    SearchItem searchItem = new SearchItem();
                    searchItem.name = item.getString("name");
                    searchItem.category = item.getString("category");
                    searchItem.posterFile = searchItem.category + "/" + directory + "/" + item.getString("img");
                    // Base64 of posterFile encrypted with CryptoKeys.KEY; trim removes the
                    // trailing newline Base64.DEFAULT appends. Example: category movie, folder a1
                    // and img p.jpg give posterFile movie/a1/p.jpg and posterUrl vodRootBase +
                    // vod/pic/movie/a1/p.jpg.
                    searchItem.key = Base64.encodeToString(AppUtils.encrypt(searchItem.posterFile.getBytes(), key), Base64.DEFAULT).trim();
                    searchItem.posterUrl = AppState.vodRootBase + "vod/pic/" + searchItem.posterFile;
                    searchItem.description = AppState.vodRootBase + "vod/xml2/" + searchItem.category + "/" + directory + "/" + item.getString("url");
                    searchItem.actor = item.getString("actor");
                    searchItem.releaseDate = item.getString("releasedate");
                    searchItem.genre = item.getString("v_type");
                    searchResults.add(searchItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Shows the count followed by the txt_search_count text, e.g. 3 results give "3" plus that
        // text; Locale.ENGLISH keeps the digits ASCII.
        resultCountText.setText(String.format(Locale.ENGLISH, "%d%s", searchResults.size(), getString(R.string.txt_search_count)));
        resultAdapter.notifyDataSetChanged();
        resultList.setFocusable(searchResults.size() > 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message and callback so the handler does not reach this activity's
        // views after destruction.
        resultHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 获取当前焦点的 View
	 if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
            View currentFocusView = resultList.findFocus();
            // A held-down DOWN inside the result grid is swallowed once its repeat count passes 1,
            // and any DOWN within 200 ms of the last accepted one is also swallowed; only accepted
            // presses update lastKeyTime.
            if (currentFocusView != null && event.getRepeatCount() > 1) {
                return true;
            }
            if (System.currentTimeMillis() - lastKeyTime < 200) {
                return true;
            }
            lastKeyTime = System.currentTimeMillis();
	 }
        return super.onKeyDown(keyCode, event);
    }
}
