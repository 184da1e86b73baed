/*
 * One-shot layout listener that, after the first layout, stores the item height in the channel
 * list adapter along with the ratio of parent height to item height; for example, a 1100-pixel
 * parent and a 100-pixel item give 11.0.
 */
package app.ui.list;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class BackplayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

	public final ChannelListAdapter.ChannelViewHolder holder;
	public final ChannelListAdapter adapter;
	public final ViewGroup parent;

	@Override
	public void onGlobalLayout()
	{
		// It removes itself first, so later layout passes do not recompute the values.
		holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		float height = parent.getHeight();
		adapter.itemHeight = holder.itemView.getHeight();
		// This is float division, so an item height of 0 gives Infinity rather than an exception.
		adapter.ratio = height / holder.itemView.getHeight();
	}

	public BackplayLayoutListener(ChannelListAdapter adapter, ChannelListAdapter.ChannelViewHolder holder, ViewGroup parent)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.parent = parent;
	}
}
