/*
 * Pairs a home activity with a raw item list as a navigator click listener; it only stores these
 * two references.
 */
package app.vod.ui;

import app.vod.adapter.NavigatorAdapter;

import com.zalvetor.activity.VodBaseHomeActivity;

import java.util.List;

public final class HomeDataHolder implements NavigatorAdapter.NavigatorClickListener
{

	public HomeDataHolder(final VodBaseHomeActivity activity, final List items)
	{
		this.activity = activity;
		this.items = items;
	}

	public final VodBaseHomeActivity activity;
	public final List                items;

}
