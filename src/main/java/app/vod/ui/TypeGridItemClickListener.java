/*
 * Routes a click on the type grid to the next screen based on the item's tag. Genre-like tags open
 * the genre grid, people tags open the people grid and film-list tags open the film grid. Each
 * screen receives the item's link plus the screen's product type and source.
 */
package app.vod.ui;

import android.content.Intent;

import com.zalvetor.activity.VodFilmGridActivity;
import com.zalvetor.activity.VodGenreGridActivity;
import com.zalvetor.activity.VodPeopleGridActivity;
import com.zalvetor.activity.VodTypeGridActivity;

import app.vod.adapter.BaseVodAdapter;

public final class TypeGridItemClickListener implements BaseVodAdapter.OnItemClickListener {
    public final VodTypeGridActivity activity;

    public TypeGridItemClickListener(VodTypeGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position) {
        // Both values come from the item's map. A missing tag yields null, and a switch on a null
        // String throws NullPointerException.
        String tag = activity.items.get(position).get("tag");
        String link = activity.items.get(position).get("link");
        Intent intent;
        switch (tag) {
            // The tags genres and list both lead to VodGenreGridActivity, with the link passed as
            // GENRE_URL.
            case "genres":
            case "list":
                intent = new Intent(activity, VodGenreGridActivity.class);
                intent.putExtra("PRODUCT_TYPE", activity.productType);
                intent.putExtra("DB_SOURCE", activity.dbSource);
                intent.putExtra("GENRE_URL", link);
                break;
            case "actress":
            case "actor":
            case "director":
                intent = new Intent(activity, VodPeopleGridActivity.class);
                intent.putExtra("PRODUCT_TYPE", activity.productType);
                intent.putExtra("DB_SOURCE", activity.dbSource);
                // The people and film screens both get CONTENT_TYPE 0. The people screen also
                // receives the tag itself as TALENT_TYPE, so actress, actor and director all share
                // one activity.
                intent.putExtra("CONTENT_TYPE", 0);
                intent.putExtra("TALENT_TYPE", tag);
                intent.putExtra("PEOPLE_URL", link);
                break;
            case "filmlist":
            case "tv":
            case "movie":
                intent = new Intent(activity, VodFilmGridActivity.class);
                intent.putExtra("PRODUCT_TYPE", activity.productType);
                intent.putExtra("DB_SOURCE", activity.dbSource);
                intent.putExtra("CONTENT_TYPE", 0);
                intent.putExtra("FILM_LIST_URL", link);
                break;
            // Any other tag leaves intent null, so the click starts nothing and shows nothing.
            default:
                intent = null;
                break;
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
