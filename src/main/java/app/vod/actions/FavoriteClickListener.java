/*
 * Click handler for the favourite button on the detail screen. Each click flips activity.favorite
 * and swaps the icon. It then adds a favourite row built from the brief, or deletes the row
 * matching the brief's img. Finally it submits an UploadFavoriteTask to the activity's executor so
 * the server receives the same add or remove.
 */
package app.vod.actions;

import android.view.View;
import android.widget.ImageView;

import app.cache.AppState;

import com.prinolix.activity.DetailActivity;
import com.zalvolio.iptvgo.R;

public final class FavoriteClickListener implements View.OnClickListener
{
    public final DetailActivity activity;
    public final ImageView favIcon;

    public FavoriteClickListener(DetailActivity activity, ImageView favIcon)
    {
        this.activity = activity;
        this.favIcon = favIcon;
    }

    @Override
    public final void onClick(View view)
    {
        final DetailActivity activity = this.activity;
        activity.favorite = !activity.favorite;
        favIcon.setImageResource(activity.favorite ? R.drawable.fav
                : R.drawable.not_fav);
        if (activity.favorite)
            AppState.database.addFavorite(
                    activity.brief.type,
                    activity.brief.category,
                    activity.brief.name,
                    activity.brief.img,
                    activity.brief.url
            );
        else AppState.database.getWritableDatabase().execSQL("delete from favorite where img=?", new Object[] {activity.brief.img});
        // For a posterName of "a/b/123.jpg", the id becomes "123". A name with no dot, or whose
        // first dot comes before the last slash, makes substring throw before any upload is
        // submitted.
        final String img = activity.brief.posterName;
        // The video id is the last path segment up to the first dot
        final String videoId = img.substring(img.lastIndexOf("/") + 1, img.indexOf("."));
        // The upload task reads activity.favorite when it runs, not at submit time.
        activity.executor.submit(new UploadFavoriteTask(activity, videoId));
    }
}
