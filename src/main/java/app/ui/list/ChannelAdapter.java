/*
 * RecyclerView adapter for the 4K channel list that binds each Channel into a Channel4kHolder
 * showing its 1-based number, its name with an icon from the app's files directory, and its first
 * EPG entry. Full binds restore selection and focus from lastSelected and lastFocused, while
 * integer payloads 1 to 3 update them cheaply. The first holder created registers a one-shot
 * layout listener that fills viewHeight and heightRatio. Clicks and focus changes reach
 * Uhd4KActivity through the registered listeners, which must be Uhd4KListener and Uhd4KCallback
 * instances.
 */
package app.ui.list;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Channel;
import app.data.EpgCache;
import app.data.ProgramGuide;
import app.task.Uhd4KCallback;
import app.task.Uhd4KListener;
import app.util.AppUtils;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.Uhd4KActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ChannelAdapter extends RecyclerView.Adapter
{

	/**
	 * Backing list, kept by reference; the positions used by binds and clicks index straight into
	 * it.
	 */
	public final List<Channel> channels;
	/**
	 * Height of one item in pixels; it stays 0 until Channel4kLayoutListener runs after the first
	 * layout.
	 */
	public int viewHeight;
	/**
	 * Set on the first onCreateViewHolder call; once it is non-null, no further layout listener is
	 * registered.
	 */
	public ViewTreeObserver treeObserver;
	/**
	 * Parent height divided by item height, filled in together with viewHeight.
	 */
	public float heightRatio;
	/**
	 * Item view that last gained focus, recorded only once viewHeight is known.
	 */
	public View focusedView;
	/**
	 * Must be a Uhd4KListener, since clicks cast it to reach the activity; null disables click
	 * handling.
	 */
	public Channel4kClickListener clickListener;
	public Channel4kFocusListener focusListener;
	/**
	 * Position of the selected channel, or -1 for none; bindItem marks it selected and may request
	 * focus for it.
	 */
	public int lastSelected = -1;
	/**
	 * Position last reported focused by a holder, or -1 initially.
	 */
	public int lastFocused = -1;

	public ChannelAdapter(List<Channel> channelList)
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
		bindItem((Channel4kHolder) holder, position);
	}

	/**
	 * Partial bind. An empty payload list means a full bind; otherwise only the first element's
	 * type is checked, and a list whose first element is not an Integer changes nothing.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list)
	{
		Channel4kHolder h = (Channel4kHolder) holder;
		if (list.isEmpty())
		{
			bindItem(h, position);
		}
		else if (list.get(0) instanceof Integer)
		{
			List<Integer> payloads = list;
			for (int payload : payloads)
			{
				// Codes other than 1, 2 and 3 fall through the switch without effect.
				switch (payload)
				{
					case 1:
					{ // 设置选中状态
						h.rootView.setSelected(true);
						break;
					}
					case 2:
					{ // 取消选中状态
						h.rootView.setSelected(false);
						break;
					}
					case 3:
					{ // 获取焦点
						h.rootView.requestFocus();
						break;
					}
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Inflated with attachToRoot false because RecyclerView attaches the item view itself.
		View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_channel4k, parent, false);
		Channel4kHolder holder = new Channel4kHolder(item);
		// Only the first holder ever created is measured, since its listener removes itself after
		// one layout pass.
		if (treeObserver == null)
		{
			treeObserver = item.getViewTreeObserver();
			treeObserver.addOnGlobalLayoutListener(new Channel4kLayoutListener(this, holder, parent));
		}
		return holder;
	}

	public void bindItem(Channel4kHolder holder, int position)
	{
		Channel channel = channels.get(position);
		Objects.requireNonNull(channel);
		// Channel.index is zero-based, and the English locale keeps the digits ASCII, so index 0
		// shows as 1.
		holder.indexView.setText(String.format(Locale.ENGLISH, "%d", channel.index + 1));
		holder.nameView.setText(channel.videoName);
		// The icon is read from the icon folder under the app's private files directory, named by
		// channel.logo, on every bind.
		String path = holder.nameView.getContext().getFilesDir().getAbsolutePath() + File.separator + "icon" + File.separator + channel.logo;
		Drawable drawable = Drawable.createFromPath(path);
		// createFromPath returns null when the file is missing or cannot be decoded, so the
		// bundled default icon is used instead.
		if (drawable == null)
		{
			drawable = ResourcesCompat.getDrawable(holder.nameView.getResources(), R.drawable.default_icon, null);
		}
		// Icon height is getScreenHeight() / 11 minus dpToPx(6f), and the width keeps the aspect
		// ratio, e.g. a 2:1 icon at height 50 is 100 wide.
		int size = AppUtils.getScreenHeight() / 11 - AppUtils.dpToPx(6f);
		float fa = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
		drawable.setBounds(0, 0, (int) (size * fa), size);
		holder.nameView.setCompoundDrawables(drawable, null, null, null);
		// Guides are looked up by the channel's epgId; a missing guide, time or title shows the
		// no-EPG text.
		ProgramGuide programGuide = EpgCache.programGuide.get(channel.epgId);
		if (programGuide != null && programGuide.firstTime != null && programGuide.firstTitle != null)
		{
			// The time is shown from its twelfth character on, so firstTime must be at least 11
			// characters long.
			holder.epgView.setText(String.format("%s %s", programGuide.firstTime.substring(11), programGuide.firstTitle));
		}
		else
		{
			holder.epgView.setText(R.string.txt_no_epg);
		}
		// Rebinding the selected row requests focus for it only when no holder reports that row as
		// already focused.
		if (lastSelected == position && lastFocused != position)
		{
			holder.rootView.requestFocus();
		}
		// Selected state is reset on every bind, since a recycled view may still carry it from
		// another position.
		boolean selected = lastSelected == position;
		holder.rootView.setSelected(selected);
	}

	/**
	 * An inner class, so its handlers can read the adapter's listeners, viewHeight and
	 * focusedView.
	 */
	public class Channel4kHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
	{

		public ViewGroup rootView;
		public TextView indexView;
		public TextView nameView;
		public TextView epgView;

		public Channel4kHolder(View itemView)
		{
			super(itemView);

			rootView = itemView.findViewById(R.id.root);
			rootView.setOnClickListener(this);
			rootView.setOnFocusChangeListener(this);
			indexView = (TextView) itemView.findViewById(R.id.tv_index);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			epgView = (TextView) itemView.findViewById(R.id.tv_program0);
		}

		@Override
		public void onClick(View view)
		{
			// The listener is read at click time, so it can be set or replaced after the holders
			// exist.
			Channel4kClickListener listener = clickListener;
			if (null != listener)
			{
				int position = getAdapterPosition();
				// Any click listener other than a Uhd4KListener fails this cast.
				Uhd4KActivity activity = ((Uhd4KListener) listener).activity;
				// clicking the channel already playing is handled apart from switching channels
				if (position == activity.currentIndex)
				{
					activity.setPanelsVisible(false);
				}
				else
				{
					activity.switchChannel(position, true);
				}
			}
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			rootView.setSelected(hasFocus);
			// focusedView is tracked only after measurement, so focus gained before the first
			// layout listener runs is not recorded.
			if (hasFocus && viewHeight != 0)
			{
				focusedView = itemView;
			}
			Channel4kFocusListener listener = focusListener;
			if (null != listener)
			{
				int position = getAdapterPosition();
				// The focus listener must be a Uhd4KCallback, whose activity takes the focused
				// position as its EPG scroll target.
				Uhd4KActivity activity = ((Uhd4KCallback) listener).activity;
				// Losing focus leaves epgScrollPosition and lastFocused unchanged.
				if (hasFocus)
				{
					activity.epgScrollPosition = position;
					activity.channelAdapter.lastFocused = position;
				}
			}
		}
	}

	/**
	 * Marker type with no methods; the holder casts an instance to Uhd4KCallback to reach the
	 * activity.
	 */
	public interface Channel4kFocusListener
	{
	}

	/**
	 * Marker type with no methods; the holder casts an instance to Uhd4KListener to reach the
	 * activity.
	 */
	public interface Channel4kClickListener
	{
	}
}
