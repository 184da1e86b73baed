/*
 * One-shot layout listener that, after the first layout, fills ChannelAdapter's viewHeight with
 * the item height and heightRatio with parent height divided by it; for example, 1080 over 98
 * gives about 11.02.
 */
package app.ui.list;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class Channel4kLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

	public final ChannelAdapter.Channel4kHolder holder;
	public final ChannelAdapter adapter;
	public final ViewGroup parent;

	@Override
	public void onGlobalLayout()
	{
		// It removes itself first, so only the first layout pass sets the values.
		holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		float height = parent.getHeight();
		adapter.viewHeight = holder.itemView.getHeight();
		adapter.heightRatio = height / adapter.viewHeight;
	}

	public Channel4kLayoutListener(ChannelAdapter adapter, ChannelAdapter.Channel4kHolder holder, ViewGroup parent)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.parent = parent;
	}
}
