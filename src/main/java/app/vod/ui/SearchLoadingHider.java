/*
 * Re-enables the search input; SearchTask posts it to the UI thread right after the network-error
 * toast for a status-code reply.
 */
package app.vod.ui;

import com.zalvetor.activity.VodSearchActivity;

public final class SearchLoadingHider implements Runnable
{

	public SearchLoadingHider(final VodSearchActivity activity)
	{
		this.activity = activity;
	}

	public final VodSearchActivity activity;

	@Override
	public final void run()
	{
		this.activity.setInputEnabled(true);
	}

}
