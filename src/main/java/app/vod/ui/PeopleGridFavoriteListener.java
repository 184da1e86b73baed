/*
 * Long-press handler that toggles a person's favourite state. It updates the in-memory recordKeys
 * set, the database and the item view, then queues an upload of the change on the executor.
 */
package app.vod.ui;

import app.vod.adapter.BaseVodAdapter;

import app.storage.AppConfig;

import com.zalvetor.activity.VodPeopleGridActivity;

import java.util.Map;

public final class PeopleGridFavoriteListener implements BaseVodAdapter.OnItemLongClickListener {

  private final VodPeopleGridActivity activity;
  private final String tag;

  public PeopleGridFavoriteListener(VodPeopleGridActivity activity, String tag) {
    this.activity = activity;
    this.tag = tag;
  }

  @SuppressWarnings("unchecked")
  @Override public final void onItemLongClick(int position) {
    VodPeopleGridActivity a = activity;
    String tag1 = tag;
    int adapterPosition = position;
    Map<String, String> film = a.items.get(adapterPosition);
    String id = film.get("id");
    String op1;
    // The source sent in the upload comes from the item when present; otherwise a default is
    // chosen by productType.
    if (film.containsKey("source")) {
      op1 = film.get("source");
    } else {
      op1 = a.productType == 0 ? "cr" : "hwk";
    }
    // The key is dbSource + "_" + id; for example, source "abc" and id "7" give "abc_7".
    String main = a.dbSource + "_" + id;
    boolean isFavorite = AppConfig.recordKeys.contains(main);
    if (isFavorite) {
      AppConfig.recordKeys.remove(main);
      AppConfig.database.removeFavoritePerson(a.dbSource, id);
    } else {
      AppConfig.recordKeys.add(main);
      // A tag given to the listener overrides the item's own "tag" entry; a null tag falls back to
      // it.
      AppConfig.database.addFavoritePerson(a.dbSource, a.productType, id, film.get("name"), film.get("pic"), film.get(a.productType == 0 ? "filmurl" : "playurl"), tag1 == null ? film.get("tag") : tag1, System.currentTimeMillis());
    }
    // Payload 5 after removal and 4 after adding, so the adapter can redraw just the favourite
    // state.
    a.adapter.notifyItemChanged(adapterPosition, isFavorite ? 5 : 4);
    String op2 = isFavorite ? "remove" : "add";
    // The upload is submitted to the activity's executor, away from the click handler.
    a.executor.submit(new PeopleGridUploadTask(a, op1, op2, id));
  }
}
