/*
 * Runnable that tells the router list adapter its data changed and then writes the router count
 * into the given text view through the txt_router_count format string; it touches views, so it
 * must run on the UI thread.
 */
package app.task;

import android.widget.TextView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.RouterListActivity;

public final class RouterCountUpdater implements Runnable
{
	public final RouterListActivity activity;
	public final TextView countView;
	public final int routerCount;

	@Override
	public final void run()
	{
		RouterListActivity activity = this.activity;
		TextView countView = this.countView;
		int routerCount = this.routerCount;
		activity.adapter.notifyDataSetChanged();
		// The format string must take one integer argument; the count comes from the caller, not
		// from the adapter's size.
		countView.setText(String.format(activity.getString(R.string.txt_router_count), routerCount));
	}

	public RouterCountUpdater(RouterListActivity activity, TextView countView, int routerCount)
	{
		this.activity = activity;
		this.countView = countView;
		this.routerCount = routerCount;
	}
}
