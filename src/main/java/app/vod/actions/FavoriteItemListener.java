/*
 * Opens the detail screen for a tapped favourite. It records the position on both the activity and
 * its adapter, then starts DetailActivity with the chosen Brief under the "BRIEF" extra. For that
 * putExtra call to compile, Brief must be Parcelable or Serializable.
 */
package app.vod.actions;

import android.content.Intent;

import app.model2.Brief;
import app.vod.adapter2.MovieAdapter;

import com.prinolix.activity.DetailActivity;
import com.prinolix.activity.FavoriteActivity;

public final class FavoriteItemListener implements MovieAdapter.MovieClickListener
{
    public final FavoriteActivity activity;

    public FavoriteItemListener(FavoriteActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position)
    {
        final FavoriteActivity activity = this.activity;
        activity.selectedPosition = position;
        activity.favoriteAdapter.selectedPosition = position;
        final Brief selectedFavorite = activity.favorites.get(position);
        final Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("BRIEF", selectedFavorite);
        activity.startActivity(intent);
    }
}
