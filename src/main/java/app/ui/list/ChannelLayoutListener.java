/*
 * One-shot layout listener for ChannelAdapter2 that, after the first layout, stores the measured
 * row height in viewHeight and the parent height divided by it in heightRatio; for example, 1100
 * over 99 gives about 11.1.
 */
package app.ui.list;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ChannelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

	public final ChannelAdapter2.ChannelHolder holder;
	public final ChannelAdapter2 adapter;
	public final ViewGroup parent;

	@Override
	public void onGlobalLayout()
	{
		// It removes itself first, so later layout passes cannot overwrite the values.
		holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		float height = parent.getHeight();
		adapter.viewHeight = holder.itemView.getHeight();
		adapter.heightRatio = height / adapter.viewHeight;
	}

	public ChannelLayoutListener(ChannelAdapter2 adapter, ChannelAdapter2.ChannelHolder holder, ViewGroup parent)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.parent = parent;
	}
}
