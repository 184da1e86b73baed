/*
 * Tap handler on a search result that opens the film grid for that person. productType 0 reads the
 * link from "filmurl", and any other type reads "playurl". The product type and database source go
 * along so the film grid queries the same catalogue.
 */
package app.vod.ui;

import android.content.Intent;

import app.vod.adapter.BaseVodAdapter;

import com.zalvetor.activity.VodFilmGridActivity;
import com.zalvetor.activity.VodSearchResultActivity;

import java.util.Map;

public final class SearchResultOpenFilmListener implements BaseVodAdapter.OnItemClickListener {

  private final VodSearchResultActivity activity;

  public SearchResultOpenFilmListener(VodSearchResultActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("unchecked")
  @Override public final void onItemClick(int position) {
    VodSearchResultActivity a = activity;
    int adapterPosition = position;
    Map<String, String> film = a.peopleList.get(adapterPosition);
    String linkName = a.productType == 0 ? "filmurl" : "playurl";
    String link = film.get(linkName);
    Intent intent = new Intent(a, VodFilmGridActivity.class);
    intent.putExtra("PRODUCT_TYPE", a.productType);
    intent.putExtra("DB_SOURCE", a.dbSource);
    intent.putExtra("FILM_LIST_URL", link);
    a.startActivity(intent);
  }
}
