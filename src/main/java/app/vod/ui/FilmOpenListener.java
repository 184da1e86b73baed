package app.vod.ui;

import android.content.Intent;

import app.data.FilmBrief;
import app.vod.adapter.BaseVodAdapter;

import com.zalvetor.activity.VodCategoryActivity;
import com.zalvetor.activity.VodFilmDetailActivity;

/**
 * Opens the detail screen for the film tapped in the category list.
 */
public final class FilmOpenListener implements BaseVodAdapter.OnItemClickListener
{

	public FilmOpenListener(final VodCategoryActivity activity)
	{
		this.activity = activity;
	}

	public final VodCategoryActivity activity;

	@Override
	public final void onItemClick(int index)
	{
		Intent intent = new Intent(this.activity, VodFilmDetailActivity.class);
		intent.putExtra("PRODUCT_TYPE", this.activity.productType);
		intent.putExtra("DB_SOURCE", this.activity.dbSource);
		// The index must be valid in contentItems; that film's map travels to the detail screen as a
		// FilmBrief extra.
		intent.putExtra("FILM_BRIEF_MAP", new FilmBrief(this.activity.contentItems.get(index)));
		this.activity.startActivity(intent);
	}

}
