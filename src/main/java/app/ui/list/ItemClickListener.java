/*
 * Click listener that toggles the favourite state through the channel list view holder it was
 * built with, for any clicked view.
 */
package app.ui.list;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener
{

	public final ChannelListAdapter.ChannelViewHolder holder;

	@Override
	public final void onClick(View v)
	{
		holder.toggleFavorite();
	}

	public ItemClickListener(ChannelListAdapter.ChannelViewHolder holder)
	{
		this.holder = holder;
	}
}
