/*
 * Shows the no-search-result toast on the search activity; SearchTask posts it when both the
 * people and film lists come back empty.
 */
package app.vod.ui;

import com.zalvetor.activity.VodSearchActivity;
import com.zalvolio.iptvgo.R;

public final class NoSearchResultTask implements Runnable
{

	public NoSearchResultTask(final VodSearchActivity activity)
	{
		this.activity = activity;
	}

	public final VodSearchActivity activity;

	@Override
	public final void run()
	{
		app.util.AppUtils.showToast(this.activity, R.string.hint_vod_no_search_result);
	}

}
