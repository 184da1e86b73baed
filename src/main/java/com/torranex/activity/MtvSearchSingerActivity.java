/*
 * Singer browse-and-search screen: a paged singer grid filtered by area and genre tabs. Index 0 of
 * each tab list is an added "all" entry, and later indices map to SongState.areas and
 * SongState.genres shifted by one. Browsing goes through changePage. It reads a page from the
 * people table when rows with that page number exist. Otherwise it schedules PageLoadTask on the
 * main-looper handler, which submits SingerSearchTask to the base executor. A non-empty keyword
 * runs a local filtered search or submits SearchSingerTask. While the query field is non-empty,
 * paging is disabled.
 */
package com.torranex.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.mtv.adapter.PeopleAdapter;
import app.mtv.adapter.TabAdapter;
import app.songdata.SongState;
import app.mtv.ui.SearchSingerImageHandler;
import app.mtv.ui.SearchSingerTask;
import app.mtv.ui.AreaTabClickListener;
import app.mtv.ui.GridFocusListener;
import app.mtv.ui.GenreTabClickListener;
import app.mtv.ui.SingerItemClickListener;
import app.mtv.ui.SingerNextPageClickListener;
import app.mtv.ui.SingerPrevPageClickListener;
import app.mtv.ui.SingerSearchTask;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MtvSearchSingerActivity extends MtvBaseSearchActivity {

    // 初始值为0
    public static final int INITIAL_VALUE = 0;
    // 歌手列表当前页
    public int page = 1;
    // 歌手所在地区候选列表
    public final List<String> areaNames = new ArrayList<>();
    // 地区候选列表适配器
    public TabAdapter areaAdapter;
    // 选中的地区位置
    public int areaIndex;
    // 歌手流派候选列表
    public final List<String> genreNames = new ArrayList<>();
    // 流派候选列表适配器
    public TabAdapter genreAdapter;
    // 选中的流派位置
    public int genreIndex;
    // 歌手数据列表
    public final List<Map<String, String>> singerList = new ArrayList<>();
    // 歌手列表适配器
    public PeopleAdapter singerAdapter;
    // 页码显示
    public TextView pageView;
    // 页面加载任务
    public final PageLoadTask pageLoader = new PageLoadTask();
    // 异步消息处理器
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before the inflate because it sets anchorGroup and executor. The handler
        // is created below before changePage(0), which may post to it.
        initViews();
        // 添加子视图
        LayoutInflater.from(this).inflate(R.layout.layout_mtv_search_singer, anchorGroup, true);
        // 查找页码显示
        pageView = (TextView) findViewById(R.id.tv_page);
        // 查找上一页入口，并绑定点击监听器
        ((ViewGroup) findViewById(R.id.vg_page_up)).setOnClickListener(
                new SingerPrevPageClickListener(this));
        // 查找下一页入口，并绑定点击监听器
        ((ViewGroup) findViewById(R.id.vg_page_down)).setOnClickListener(
                new SingerNextPageClickListener(this));

        // 创建异步消息处理器
        handler = new SearchSingerImageHandler(this, getMainLooper());

        // 添加“全部”地区选项
        areaNames.add(getString(R.string.txt_mtv_all));
        // 添加地区选项
        areaNames.addAll(SongState.areas);
        // 创建地区列表适配器
        TabAdapter areaAdapter = new TabAdapter(areaNames);
        // 设置初始选中位置
        areaAdapter.selectedPosition = 0;
        // 设置点击监听器
        areaAdapter.clickListener = new AreaTabClickListener(this);
        // Position 0 is the added "all" entry, so areaIndex 0 means no area filter. With three
        // areas loaded, areaIndex 2 selects SongState.areas.get(1).
        this.areaAdapter = areaAdapter;
        // 查找并设置地区列表
        ((RecyclerView) findViewById(R.id.rv_singer_area)).setAdapter(areaAdapter);

        // 添加“全部”流派选项
        genreNames.add(getString(R.string.txt_mtv_all));
        // 添加流派选项
        genreNames.addAll(SongState.genres);
        // 创建流派列表适配器
        TabAdapter genreAdapter = new TabAdapter(genreNames);
        // 设置初始选中位置
        genreAdapter.selectedPosition = 0;
        // 设置点击监听器
        genreAdapter.clickListener = new GenreTabClickListener(this);
        // Genres use the same layout: genreIndex 0 is "all", and genreIndex n picks
        // SongState.genres entry n - 1.
        this.genreAdapter = genreAdapter;
        // 查找并设置流派列表
        ((RecyclerView) findViewById(R.id.rv_singer_genre)).setAdapter(genreAdapter);

        // 查询歌手列表视图
        RecyclerView view = (RecyclerView) findViewById(R.id.rv_singer);
        // 创建歌手数据适配器
        PeopleAdapter adapter = new PeopleAdapter(singerList, 6, 2, false, true, handler);
        // 设置适配器点击监听器
        adapter.itemClickListener = new SingerItemClickListener(this);
        adapter.focusListener = new GridFocusListener(view);
        // singerAdapter must be set before the changePage(0) call below, because a cached page is
        // pushed to it at once. With page 1 and delta 0, that call loads page 1.
        singerAdapter = adapter;
        // 查找并设置歌手列表视图
        view.setAdapter(singerAdapter);

        // 加载歌手数据
        changePage(0);
    }

    @Override
    public void onDestroy() {
        // super.onDestroy has already shut the executor down. Removing all pending messages keeps
        // a delayed pageLoader from later submitting to it.
        super.onDestroy();
        // 清空界面回调
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSearchInput(String query) {
        // An empty keyword returns to browsing: the current page is reloaded from the database
        // with the selected filters.
        if (TextUtils.isEmpty(query)) {
            // 关键词为空，加载本地缓存的歌手数据
            loadSingersFromDb();
        } else {
            // 重置为第一页
            page = 1;
            // 更新页码显示
            pageView.setText(String.format(Locale.ENGLISH, "%d", 1));
            // 选中的地区
            String area = null;
            // 选中的流派
            String genre = null;
            // Area and genre are used only by the local search below; the background
            // SearchSingerTask receives the keyword alone.
            if (areaIndex > 0) {
                // 取出选中的地区
                area = areaNames.get(areaIndex);
            }
            if (genreIndex > 0) {
                // 取出选中的流派
                genre = genreNames.get(genreIndex);
            }
            // When the database can answer the keyword, the search runs here on the calling
            // thread. The count check comes first; a count of 0 shows a toast and leaves the grid
            // empty.
            if (SongState.dbHelper.hasSearchPeopleKeyword(query)) {
                // 可在本地查询该关键词，查询本地数据库
                singerList.clear();
                if (SongState.dbHelper.getSearchPeopleNum(query) > 0) {
                    // 本地有缓存的该歌手数据，则搜索到的歌手列表添加匹配歌手
                    singerList.addAll(SongState.dbHelper.searchPeople(query, area, genre));
                } else {
                    AppUtils.showToast(this, R.string.hint_mtv_no_search_result);
                }
                // 同步歌手列表适配器数据
                singerAdapter.notifyDataSetChanged();
            } else {
                // 提交搜索任务
                executor.submit(new SearchSingerTask(this, query));
            }
        }
    }

    // 按当前页码及选中的地区、流派从本地数据库加载歌手
    public final void loadSingersFromDb() {
        // Only rows whose page column equals the current page are read, so a page shows singers
        // only after its rows have been stored.
        singerList.clear();
        // 选中的地区
        String area = null;
        // 选中的流派
        String genre = null;
        if (areaIndex > 0) {
            // 取出选中的地区
            area = areaNames.get(areaIndex);
        }
        if (genreIndex > 0) {
            // 取出选中的流派
            genre = genreNames.get(genreIndex);
        }
        int currentPage = page;
        List<Map<String, String>> result = new ArrayList<>();
        SQLiteDatabase db = SongState.dbHelper.getReadableDatabase();
        // 按筛选条件拼接查询语句，条件值通过参数绑定传入
        String sql;
        String[] args;
        // One of four fixed statements is chosen by which filters are set, and the values go in as
        // ? arguments. For example, an area with no genre selects the page-and-area statement with
        // args [page, area].
        if (area == null && genre == null) {
            sql = "select id, name, pic, url, type from people where page = ? order by addtime";
            args = new String[]{String.valueOf(currentPage)};
        } else if (area != null && genre != null) {
            sql = "select id, name, pic, url, type from people where page = ? and area = ? and genre = ? order by addtime";
            args = new String[]{String.valueOf(currentPage), area, genre};
        } else if (area != null) {
            sql = "select id, name, pic, url, type from people where page = ? and area = ? order by addtime";
            args = new String[]{String.valueOf(currentPage), area};
        } else {
            sql = "select id, name, pic, url, type from people where page = ? and genre = ? order by addtime";
            args = new String[]{String.valueOf(currentPage), genre};
        }
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // Each row becomes a map in which column url is stored under "playurl" and column type
            // under "tag". Rows keep their addtime order.
            Map<String, String> map = new HashMap<>();
            map.put("id", cursor.getString(cursor.getColumnIndex("id")));
            map.put("name", cursor.getString(cursor.getColumnIndex("name")));
            map.put("pic", cursor.getString(cursor.getColumnIndex("pic")));
            map.put("playurl", cursor.getString(cursor.getColumnIndex("url")));
            map.put("tag", cursor.getString(cursor.getColumnIndex("type")));
            result.add(map);
        }
        cursor.close();
        // Rows are collected in a separate list and appended to singerList only after the cursor
        // has been read and closed.
        singerList.addAll(result);
        // 同步歌手列表适配器数据
        singerAdapter.notifyDataSetChanged();
    }

    // 切换页码
    public final void changePage(int delta) {
        // This checks the query field, not an onSearchInput argument. While the field is
        // non-empty, every paging request is dropped, changePage(0) included.
        if (!TextUtils.isEmpty(query)) {
            // 已经搜索了歌手，禁止翻页
            return;
        }
        int newPage = page + delta;
        // Pages start at 1: page 1 with delta -1 gives 0 and is ignored.
        if (newPage >= 1) {
            // With requestCount 5, page 5 plus 1 gives 6 and is ignored. A requestCount of 0 or
            // less leaves the upper bound open.
            int pageCount = SongState.requestCount;
            // 总页数不大于 0 时不限制页码上限
            if (newPage <= pageCount || pageCount <= 0) {
                // 修改当前页码
                page = newPage;
                // 更新界面显示
                pageView.setText(String.format(Locale.ENGLISH, "%d", page));
                // 检查本地是否有缓存的歌手列表数据
                SQLiteDatabase db = SongState.dbHelper.getReadableDatabase();
                // The check matches any people row with this page number, whatever area or genre
                // is selected.
                Cursor c2 = db.rawQuery("select page from people where page = '" + page + "'", new String[0]);
                boolean hasSinger = c2.getCount() > 0;
                c2.close();
                if (hasSinger) {
                    // 本地有该页的歌手数据，则加载本地数据
                    loadSingersFromDb();
                } else {
                    // 获取对应页的歌手地址
                    String requestSinger = String.format(SongState.singerUrlFormat, page);
                    // 移除未执行的任务
                    handler.removeCallbacks(pageLoader);
                    // 设置页面加载任务
                    pageLoader.query = requestSinger;
                    // The one pageLoader instance is reused: removeCallbacks drops its pending
                    // run, and its fields are overwritten. Several clicks within 160 ms therefore
                    // lead to a single load, for the last page reached.
                    pageLoader.page = page;
                    // 延时发送任务
                    handler.postDelayed(pageLoader, 160);
                }
            }
        }
    }

    /**
     * 按关键词及选中的地区、流派过滤歌手
     */
    public final void filterSingers() {
        // 清空歌手数据
        singerList.clear();
        // The variables named letter and singer hold the selected area and genre; null means the
        // "all" entry is selected.
        String letter = null;
        if (areaIndex > 0) {
            // 记录选中的地区
            letter = areaNames.get(areaIndex);
        }
        // 选中的流派
        String singer = null;
        if (genreIndex > 0) {
            // 记录选中的流派
            singer = genreNames.get(genreIndex);
        }
        // 查询本地缓存的歌手信息
        List<Map<String, String>> dbResult = SongState.dbHelper.searchPeople(query, letter, singer);
        // A single result whose id is empty is dropped, so one map with id "" leaves the grid
        // empty. Two or more results are always kept.
        if (!dbResult.isEmpty()) {
            // 本地有缓存该歌手信息
            if (dbResult.size() > 1 || !dbResult.get(0).get("id").isEmpty()) {
                // 数据无误，添加至歌手列表
                singerList.addAll(dbResult);
            }
        }
        // 同步歌手列表适配器
        singerAdapter.notifyDataSetChanged();
    }

    /**
     * 歌手页面加载任务
     */
    public class PageLoadTask implements Runnable {
        // 歌手地址
        public String query;
        // 歌手列表页码
        public int page;

        /**
         * Runs on the main looper through handler once the 160 ms delay passes. It then submits
         * SingerSearchTask with the formatted singerUrlFormat string and the page number stored
         * when it was scheduled.
         */
        @Override
        public void run() {
            // 提交歌手加载任务
            MtvSearchSingerActivity.this.executor.submit(
                    new SingerSearchTask(MtvSearchSingerActivity.this, query, page));
        }
    }
}
