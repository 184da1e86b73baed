/*
 * Toggles the film's favorite state on the detail activity, updates the heart icon, then adds or
 * removes the local favorite record. Finally it submits an upload task to the activity's executor
 * so the server learns of the change. The local database change and the icon change happen on the
 * click thread, and the network call happens later on the executor.
 */
package app.vod.ui;

import android.view.View;
import android.widget.ImageView;

import com.zalvetor.activity.VodFilmDetailActivity;
import com.zalvolio.iptvgo.R;

import app.storage.AppConfig;

public final class FavToggleListener implements View.OnClickListener
{

	public FavToggleListener(final VodFilmDetailActivity activity, final ImageView favIcon)
	{
		this.activity = activity;
		this.favIcon = favIcon;
	}

	public final VodFilmDetailActivity activity;
	public final ImageView             favIcon;

	@Override
	public final void onClick(View v)
	{
		// The flag is flipped first because the icon, the database branch and the later upload
		// task all read the new value.
		this.activity.isFavorite = !this.activity.isFavorite;
		this.favIcon.setImageResource(this.activity.isFavorite ? R.drawable.fav : R.drawable.not_fav);
		if (this.activity.isFavorite)
		{
			// A detail map without "remark" or "type" stores an empty string for that column
			// rather than null.
			String remark  = this.activity.filmDetailMap.containsKey("remark") ? this.activity.filmDetailMap.get("remark") : "";
			String vodType = this.activity.filmDetailMap.containsKey("type") ? this.activity.filmDetailMap.get("type") : "";
			// Title, picture and play id come from the brief the detail screen was opened with,
			// not from the detail map.
			AppConfig.database.addFavoriteFilm(this.activity.dbSource, this.activity.productType, this.activity.filmId, this.activity.filmBrief.get("title"), this.activity.filmBrief.get("pic"), this.activity.filmBrief.get("playid"), remark, vodType, System.currentTimeMillis());
		}
		else
		{ AppConfig.database.getWritableDatabase().delete("fav_film", "main = ?", new String[] { this.activity.dbSource + "_" + this.activity.filmId }); }
		// The branch prefers the detail map's "source"; without it, productType 0 maps to "cr" and
		// any other value to "hwk".
		String branch;
		if (this.activity.filmDetailMap.containsKey("source"))
		{ branch = this.activity.filmDetailMap.get("source"); }
		else
		{ branch = this.activity.productType == 0 ? "cr" : "hwk"; }
		this.activity.executor.submit(new FavUploadTask(this.activity, branch));
	}

}
