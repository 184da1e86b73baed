/*
 * Long-press handler on search results that toggles a person's favourite state in recordKeys and
 * the database. It then redraws the item and queues an upload on the executor.
 */
package app.vod.ui;

import app.vod.adapter.BaseVodAdapter;

import app.storage.AppConfig;

import com.zalvetor.activity.VodSearchResultActivity;

import java.util.Map;

public final class SearchResultFavoriteListener implements BaseVodAdapter.OnItemLongClickListener {

  private final VodSearchResultActivity activity;

  public SearchResultFavoriteListener(VodSearchResultActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("unchecked")
  @Override public final void onItemLongClick(int position) {
    VodSearchResultActivity a = activity;
    int adapterPosition = position;
    Map<String, String> film = a.peopleList.get(adapterPosition);
    String id = film.get("id");
    String main = a.dbSource + "_" + id;
    // The source comes only from the item, with no default, so it is null when the item has no
    // "source" entry.
    String op1 = film.get("source");
    boolean isFavorite = AppConfig.recordKeys.contains(main);
    if (isFavorite) {
      AppConfig.recordKeys.remove(main);
      AppConfig.database.removeFavoritePerson(a.dbSource, id);
    } else {
      AppConfig.recordKeys.add(main);
      // Unlike the people grid, the stored tag is always the item's own "tag" entry.
      AppConfig.database.addFavoritePerson(a.dbSource, a.productType, id, film.get("name"), film.get("pic"), film.get(a.productType == 0 ? "filmurl" : "playurl"), film.get("tag"), System.currentTimeMillis());
    }
    // Payload 5 after removal and 4 after adding, so only the favourite state is redrawn.
    a.peopleAdapter.notifyItemChanged(adapterPosition, isFavorite ? 5 : 4);
    String op2 = isFavorite ? "remove" : "add";
    a.executor.submit(new SearchResultUploadTask(a, op1, op2, id));
  }
}
