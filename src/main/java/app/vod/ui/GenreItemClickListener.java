/*
 * Opens the film grid for the clicked genre. It reads the item's list URL and passes it on as an
 * extra, together with the product type and database source of the genre grid.
 */
package app.vod.ui;

import android.content.Intent;

import app.vod.adapter.BaseVodAdapter;

import com.zalvetor.activity.VodFilmGridActivity;
import com.zalvetor.activity.VodGenreGridActivity;

public final class GenreItemClickListener implements BaseVodAdapter.OnItemClickListener {
    public final VodGenreGridActivity activity;

    public GenreItemClickListener(VodGenreGridActivity vodGenreGridActivity) {
        this.activity = vodGenreGridActivity;
    }

    @Override // app.vod.adapter.BaseVodAdapter.OnItemClickListener
    public final void onItemClick(int i) {
        VodGenreGridActivity vodGenreGridActivity = this.activity;
        // Product type 0 reads the item's "filmurl"; any other type reads "link".
        String str = vodGenreGridActivity.items.get(i).get(vodGenreGridActivity.productType == 0 ? "filmurl" : "link");
        Intent intent = new Intent(vodGenreGridActivity, VodFilmGridActivity.class);
        intent.putExtra("PRODUCT_TYPE", vodGenreGridActivity.productType);
        intent.putExtra("DB_SOURCE", vodGenreGridActivity.dbSource);
        // The film grid is always opened with content type 0.
        intent.putExtra("CONTENT_TYPE", 0);
        intent.putExtra("FILM_LIST_URL", str);
        vodGenreGridActivity.startActivity(intent);
    }
}
