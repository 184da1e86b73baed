package app.ui.list;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.Channel;
import app.data.EpgCache;
import app.data.ProgramGuide;
import app.task.Uhd4KCallback;
import app.task.Uhd4KListener;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.Uhd4KActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Adapter for the 4k channel list. lastSelected and lastFocused survive rebinds, so the selected
 * row can regain focus.
 */
public class ChannelAdapter extends RecyclerView.e_2
{

	public final List<Channel> channels;
	public int viewHeight;
	public ViewTreeObserver treeObserver;
	public float heightRatio;
	public View focusedView;
	public Channel4kClickListener clickListener;
	public Channel4kFocusListener focusListener;
	public int lastSelected = -1;
	public int lastFocused = -1;

	public ChannelAdapter(List<Channel> channelList)
	{
		this.channels = channelList;
	}

	@Override
	public int a()
	{
		return channels.size();
	}

	@Override
	public void g(RecyclerView.b0 holder, int position)
	{
		bindItem((Channel4kHolder) holder, position);
	}

	@Override
	public void h(RecyclerView.b0 holder, int position, List list)
	{
		Channel4kHolder h = (Channel4kHolder) holder;
		// An empty payload list means a full rebind. Integer payloads change only selection or
		// focus, and other payload types are ignored.
		if (list.isEmpty())
		{
			bindItem(h, position);
		}
		else if (list.get(0) instanceof Integer)
		{
			List<Integer> payloads = list;
			for (int payload : payloads)
			{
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
	public RecyclerView.b0 i(ViewGroup parent, int viewType)
	{
		View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_channel4k, parent, false);
		Channel4kHolder holder = new Channel4kHolder(item);
		// Only the first holder created gets the layout listener, because treeObserver stays
		// non-null after that.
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
		holder.indexView.setText(String.format(Locale.ENGLISH, "%d", 1));
		holder.nameView.setText(null);
		String path = holder.nameView.getContext().getFilesDir().getAbsolutePath() + File.separator + "icon" + File.separator + null;
		Drawable drawable = Drawable.createFromPath(path);
		if (drawable == null)
		{
			drawable = c.h.c.b.m.a(holder.nameView.getResources(), R.drawable.default_icon, null);
		}
		// Icon height is D() / 11 minus s(6f), and the width keeps the aspect ratio, e.g. a 2:1
		// icon at height 50 is 100 wide.
		int size = c.h.b.i_2.D() / 11 - c.h.b.i_2.s(6f);
		float fa = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
		drawable.setBounds(0, 0, (int) (size * fa), size);
		holder.nameView.setCompoundDrawables(drawable, null, null, null);
		ProgramGuide programGuide = EpgCache.programGuide.get(null);
		if (programGuide != null && programGuide.firstTime != null && programGuide.firstTitle != null)
		{
			// substring(11) keeps firstTime from index 11 on; a shorter string throws
			// StringIndexOutOfBoundsException.
			holder.epgView.setText(String.format("%s %s", programGuide.firstTime.substring(11), programGuide.firstTitle));
		}
		else
		{
			holder.epgView.setText(R.string.txt_no_epg);
		}
		// Focus is requested only when the selected row is not already the focused one, so a
		// rebind gives it focus back.
		if (lastSelected == position && lastFocused != position)
		{
			holder.rootView.requestFocus();
		}
		boolean selected = lastSelected == position;
		holder.rootView.setSelected(selected);
	}

	public class Channel4kHolder extends RecyclerView.b0 implements View.OnClickListener, View.OnFocusChangeListener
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
			Channel4kClickListener listener = clickListener;
			if (null != listener)
			{
				int position = f();
				// The click listener must be a Uhd4KListener, or this cast throws.
				Uhd4KActivity activity = ((Uhd4KListener) listener).activity;
				// clicking the channel already playing is handled apart from switching channels
				if (position == activity.playIndex)
				{
					activity.setListVisible(false);
				}
				else
				{
					activity.selectChannel(position, true);
				}
			}
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			rootView.setSelected(hasFocus);
			// focusedView is set only after viewHeight has been measured.
			if (hasFocus && viewHeight != 0)
			{
				focusedView = c_4;
			}
			Channel4kFocusListener listener = focusListener;
			if (null != listener)
			{
				int position = f();
				Uhd4KActivity activity = ((Uhd4KCallback) listener).activity;
				// Losing focus leaves focusIndex and lastFocused unchanged.
				if (hasFocus)
				{
					activity.focusIndex = position;
					activity.channelAdapter.lastFocused = position;
				}
			}
		}
	}

	/**
	 * Declares no methods; the holder casts the focus listener to Uhd4KCallback to reach the
	 * activity.
	 */
	public interface Channel4kFocusListener
	{
	}

	public interface Channel4kClickListener
	{
	}
}
