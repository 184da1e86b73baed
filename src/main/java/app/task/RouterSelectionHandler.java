/*
 * Router adapter selection listener that keeps a reference to the router list activity it was
 * created for.
 */
package app.task;

import app.ui.list.RouterAdapter;

import com.zalvolio.iptvgo.activity.RouterListActivity;

public final class RouterSelectionHandler implements RouterAdapter.RouterSelectListener
{
	public final RouterListActivity activity;

	public RouterSelectionHandler(RouterListActivity routerListActivity) {
		this.activity = routerListActivity;
	}
}
