/*
 * Item click handler for the film grid. It opens VodFilmDetailActivity with the screen's product
 * type, its source and a FilmBrief built from the clicked item's map. The position must be a valid
 * index into items.
 */
package app.vod.ui;

import android.content.Intent;

import com.zalvetor.activity.VodFilmDetailActivity;
import com.zalvetor.activity.VodFilmGridActivity;

import app.vod.adapter.BaseVodAdapter;
import app.data.FilmBrief;

public final class FilmGridItemClickListener implements BaseVodAdapter.OnItemClickListener {
    public final VodFilmGridActivity activity;

    public FilmGridItemClickListener(VodFilmGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position) {
        Intent intent = new Intent(activity, VodFilmDetailActivity.class);
        intent.putExtra("PRODUCT_TYPE", activity.productType);
        intent.putExtra("DB_SOURCE", activity.dbSource);
        intent.putExtra("FILM_BRIEF_MAP", new FilmBrief(activity.items.get(position)));
        activity.startActivity(intent);
    }
}
