/*
 * RecyclerView adapter for the channel list screen that binds each Channel's name, favourite
 * colour and cached logo into a single TextView per row. It sizes each row to a quarter of the
 * parent's width and about an eleventh of its height, and sizes all cached logos once to fit that
 * row. Selection lives in lastSelected and lastFocused and is mirrored into ChannelActivity
 * through the listeners, which must be ChannelListenerC, ChannelListenerA and ChannelListenerD for
 * click, long click and focus. Integer payloads 1 to 4 update selection, focus or favourite colour
 * without a full bind.
 */
package app.ui.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.coredata.Channel;
import app.data.EpgCache;
import app.util.AppUtils;
import app.task.ChannelListenerC;
import app.task.ChannelListenerD;
import app.task.ChannelListenerA;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.BackplayActivity;
import com.zalvolio.iptvgo.activity.ChannelActivity;

import java.util.List;
import java.util.Locale;

public class ChannelAdapter2 extends RecyclerView.Adapter
{

	/**
	 * Backing list, kept by reference; the payload and click handlers index into it, or into the
	 * activity's own list, by adapter position.
	 */
	public final List<Channel> channels;
	/**
	 * Row height in pixels; it stays 0 until ChannelLayoutListener has run.
	 */
	public int viewHeight;
	/**
	 * Non-null after the first holder is created, which stops any further layout listener from
	 * being registered.
	 */
	public ViewTreeObserver treeObserver;
	public float heightRatio;
	public View focusedView;
	/**
	 * Must be a ChannelListenerC, since clicks cast it to reach the activity; null disables
	 * clicks.
	 */
	public ChannelClickListener clickListener;
	/**
	 * Must be a ChannelListenerA; it toggles the favourite for the long-pressed position.
	 */
	public ChannelLongClickListener longClickListener;
	/**
	 * Must be a ChannelListenerD, which keeps the activity's selection in step with focus.
	 */
	public ChannelFocusListener focusListener;
	/**
	 * Selected position, or -1 for none; it is set by both clicks and focus gains.
	 */
	public int lastSelected = -1;
	/**
	 * Focused position, or -1 once focus leaves a row; bindItem reads it to decide whether to
	 * request focus.
	 */
	public int lastFocused = -1;

	public ChannelAdapter2(List<Channel> channelList)
	{
		this.channels = channelList;
	}

	@Override
	public int getItemCount()
	{
		return channels.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((ChannelHolder) holder, position);
	}

	/**
	 * An empty payload list means a full bind; a list whose first element is not an Integer is
	 * ignored.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list)
	{
		ChannelHolder h = (ChannelHolder) holder;
		if (list.isEmpty())
		{
			bindItem(h, position);
		}
		else if (list.get(0) instanceof Integer)
		{
			List<Integer> payloads = list;
			for (int payload : payloads)
			{
				// Unknown codes are ignored; code 4 rereads the channel at this position to
				// recolour its name after a favourite toggle.
				switch (payload)
				{
					case 1:
					{ // 设置选中状态
						h.nameView.setSelected(true);
						break;
					}
					case 2:
					{ // 取消选中状态
						h.nameView.setSelected(false);
						break;
					}
					case 3:
					{ // 获取焦点
						h.nameView.requestFocus();
						break;
					}
					case 4:
					{ // 刷新收藏状态
						Channel channel = channels.get(position);
						h.nameView.setTextColor(channel.isFav ? 0xFFFFFF00 : 0xFFFFFFFF);
						break;
					}
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_channel, parent, false);
		ChannelHolder holder = new ChannelHolder(item);
		// Only the first holder registers the one-shot ChannelLayoutListener.
		if (treeObserver == null)
		{
			treeObserver = item.getViewTreeObserver();
			treeObserver.addOnGlobalLayoutListener(new ChannelLayoutListener(this, holder, parent));
		}
		// Row size comes from the parent's current size, so the parent must already be laid out; a
		// parent of width 0 gives rows of width 0.
		ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
		params.width = parent.getWidth() / 4;
		int height = parent.getHeight();
		// Subtracting 1 on an exact multiple keeps eleven rows just short of the parent: 1100
		// becomes 1099 and rows are 99 tall, while 1080 stays as it is and gives rows 98 tall.
		height = (height % 11 == 0 ? height - 1 : height);
		params.height = height / 11;
		holder.itemView.setLayoutParams(params);
		// Logo bounds are set once for the whole shared cache, using the first row's height, and
		// the flag stops later holders from resizing them. For example, a 99-pixel row with a
		// dpToPx(6f) of 18 and a 2:1 logo gives 162 by 81.
		if (!EpgCache.loaded)
		{
			int size = params.height - AppUtils.dpToPx(6f);
			for (Drawable drawable : EpgCache.logoCache.values())
			{
				float fa = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
				drawable.setBounds(0, 0, (int) (size * fa), size);
			}
			EpgCache.loaded = true;
		}
		return holder;
	}

	public void bindItem(ChannelHolder holder, int position)
	{
		// Colour and text are rebound every time because row views are recycled between channels.
		Channel channel = channels.get(position);
		// Favourite channels get a different text colour from the rest.
		holder.nameView.setTextColor(channel.isFav ? 0xFFFFFF00 : 0xFFFFFFFF);
		holder.nameView.setText(channel.videoName);
		// The logo cache is keyed by the channel's bitrate; a missing entry leaves no drawable on
		// the left.
		Drawable logo = EpgCache.logoCache.get(channel.bitrate);
		holder.nameView.setCompoundDrawables(logo, null, null, null);
		// Rebinding the selected row requests focus only when the focus listener does not report
		// it as already focused.
		if (lastSelected == position && lastFocused != position)
		{
			holder.nameView.requestFocus();
		}
		boolean selected = lastSelected == position;
		holder.nameView.setSelected(selected);
	}

	public interface ChannelLongClickListener
	{
	}

	public interface ChannelFocusListener
	{
	}

	public interface ChannelClickListener
	{
	}

	/**
	 * Each row is a single name TextView that takes clicks, long clicks and focus.
	 */
	public class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnFocusChangeListener, View.OnLongClickListener
	{

		public TextView nameView;

		public ChannelHolder(View itemView)
		{
			super(itemView);
			nameView = itemView.findViewById(R.id.tv_name);
			nameView.setOnClickListener(this);
			nameView.setOnFocusChangeListener(this);
			nameView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View view)
		{
			ChannelClickListener listener = clickListener;
			if (null != listener)
			{
				int position = getAdapterPosition();
				ChannelActivity activity = ((ChannelListenerC) listener).activity;
				int current = activity.selectedIndex;
				// -1 means nothing was selected, so there is no previous row to deselect with
				// payload 2.
				if (current != -1)
				{
					activity.channelAdapter.notifyItemChanged(current, 2);
				}
				ChannelAdapter2 adapter = activity.channelAdapter;
				Integer payload = 1;
				adapter.notifyItemChanged(position, payload);
				activity.selectedIndex = position;
				activity.channelAdapter.lastSelected = position;
				// For example, position 4 of 120 channels shows 5 / 120.
				activity.indexText.setText(String.format(Locale.ENGLISH, "%d / %d", position + 1,
						activity.channels.size()));
				Channel channel = activity.channels.get(position);
				// Channel type 0 plays time-shift in this activity; any other type opens
				// BackplayActivity with the channel in the CHANNEL extra.
				if (activity.channelType == 0)
				{
					activity.playTimeShift(channel);
				}
				else
				{
					Intent intent = new Intent(activity, BackplayActivity.class);
					intent.putExtra("CHANNEL", channel);
					activity.startActivity(intent);
				}
			}
		}

		@Override
		public boolean onLongClick(View view)
		{
			ChannelLongClickListener listener = longClickListener;
			if (null != listener)
			{
				int position = getAdapterPosition();
				ChannelActivity activity = ((ChannelListenerA) listener).activity;
				activity.toggleFavorite(position);
			}
			// Returning true consumes the long press even when no listener is set, so Android does
			// not also deliver a click for it.
			return true;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			nameView.setSelected(hasFocus);
			// focusedView is tracked only after the layout listener has measured viewHeight.
			if (hasFocus && viewHeight != 0)
			{
				focusedView = itemView;
			}
			ChannelFocusListener listener = focusListener;
			if (null != listener)
			{
				int position = getAdapterPosition();
				ChannelActivity activity = ((ChannelListenerD) listener).activity;
				// Gaining focus also selects the row, keeping selectedIndex, lastSelected and the
				// index text in step with focus.
				if (hasFocus)
				{
					activity.selectedIndex = position;
					ChannelAdapter2 adapter = activity.channelAdapter;
					adapter.lastSelected = position;
					adapter.lastFocused = position;
					activity.indexText.setText(String.format(Locale.ENGLISH, "%d / %d", position + 1,
							activity.channels.size()));
				}
				else
				{
					// Clearing lastFocused on focus loss lets bindItem request focus for the
					// selected row again when it is rebound.
					activity.channelAdapter.lastFocused = -1;
				}
			}
		}
	}
}
