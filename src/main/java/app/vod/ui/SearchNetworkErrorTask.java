/*
 * Shows a toast on the search activity made of the check-network hint with SearchTask's raw status
 * reply appended directly.
 */
package app.vod.ui;

import com.zalvetor.activity.VodSearchActivity;
import com.zalvolio.iptvgo.R;

public final class SearchNetworkErrorTask implements Runnable
{

	public SearchNetworkErrorTask(final VodSearchActivity activity, final String message)
	{
		this.activity = activity;
		this.message = message;
	}

	public final VodSearchActivity activity;
	public final String            message;

	@Override
	public final void run()
	{
		app.util.AppUtils.showToast(this.activity, this.activity.getString(R.string.hint_check_network) + this.message);
	}

}
