/*
 * Item click handler for search results. It opens VodFilmDetailActivity with the screen's product
 * type, its source and a FilmBrief made from the clicked entry of filmList. The position indexes
 * filmList, so the clicked adapter must show that same list in the same order.
 */
package app.vod.ui;

import android.content.Intent;

import app.data.FilmBrief;
import app.vod.adapter.BaseVodAdapter;
import com.zalvetor.activity.VodFilmDetailActivity;
import com.zalvetor.activity.VodSearchResultActivity;

public final class SearchResultItemClickListener implements BaseVodAdapter.OnItemClickListener {
    public final VodSearchResultActivity activity;

    public SearchResultItemClickListener(VodSearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position) {
        Intent intent = new Intent(activity, VodFilmDetailActivity.class);
        intent.putExtra("PRODUCT_TYPE", activity.productType);
        intent.putExtra("DB_SOURCE", activity.dbSource);
        intent.putExtra("FILM_BRIEF_MAP", new FilmBrief(activity.filmList.get(position)));
        activity.startActivity(intent);
    }
}
