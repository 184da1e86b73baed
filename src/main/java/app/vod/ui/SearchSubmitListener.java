/*
 * A click searches for the input box's text upper-cased with the default locale, rather than for
 * the activity's keyword field.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.VodSearchActivity;

public final class SearchSubmitListener implements View.OnClickListener
{

	public SearchSubmitListener(final VodSearchActivity activity)
	{
		this.activity = activity;
	}

	public final VodSearchActivity activity;

	@Override
	public final void onClick(View v)
	{
		this.activity.search(this.activity.searchInput.getText().toString().toUpperCase());
	}

}
