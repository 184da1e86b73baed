/*
 * Binds channels to rows in a RecyclerView for key-driven navigation. Each row is a single name
 * view, coloured yellow for favourites and given an icon from ChannelData.mapDrawable keyed by
 * bitrate. Each item is sized to a quarter of the parent's width and an eleventh of its height.
 * The first holder created also sets bounds on every shared drawable, then raises
 * ChannelData.isDrawableBoundSet so the bounds are not set again. As in the 4K adapter,
 * currentPosition and focusPosition decide selection and refocus on bind. Integer payloads change
 * selection, focus or favourite colour without a full rebind. Long presses are reported through
 * their own listener.
 */
package com.zalvolio.iptvgo.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.coredata.Channel;
import com.zalvolio.iptvgo.coredata.ChannelData;
import app.util.AppUtils;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    private int currentPosition = -1;   // 交互焦点索引
    private int focusPosition = -1;     // 焦点索引
    /**
     * Stays 0 until the first item has been laid out, and is used by getFocusRowIndex.
     */
    private int itemHeight;
    private float visibleRowCount;
    private View focusItemView;
    /**
     * Being non-null shows the layout listener has already been registered, so measurement happens
     * only once.
     */
    private ViewTreeObserver viewTreeObserver;
    private final List<Channel> channels;

    public static final int PAYLOAD_UPDATE_GET_SELECT = 1;  // 获得选中
    public static final int PAYLOAD_UPDATE_LOSE_SELECT = 2; // 失去选中
    public static final int PAYLOAD_UPDATE_GET_FOCUS = 3;   // 获取焦点
    public static final int PAYLOAD_UPDATE_FAV = 4;

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                                View.OnFocusChangeListener,
                                                                View.OnLongClickListener {
        TextView m_tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            m_tvName = itemView.findViewById(R.id.tv_name);
            // Every listener sits on m_tvName, so m_tvName is the view that takes focus, selection
            // and presses.
            m_tvName.setOnClickListener(this);
            m_tvName.setOnFocusChangeListener(this);
            m_tvName.setOnLongClickListener(this);
        }

        // 点击事件
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) itemClickListener.onItemClick(getLayoutPosition());
        }

        // 焦点更变事件
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            select(hasFocus);
            // The view is recorded only after measurement, so getFocusRowIndex never divides by a
            // zero itemHeight.
            if (hasFocus && itemHeight != 0) focusItemView = itemView;
            if (itemFocusChangedListener != null)
                itemFocusChangedListener.onItemFocusChanged(getLayoutPosition(), hasFocus);
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null)
                itemLongClickListener.onItemLongClick(getLayoutPosition());
            // Returning true consumes the long press even when no listener is set.
            return true;
        }

        public void select(boolean select) { m_tvName.setSelected(select); }
    }

    /**
     * 构造Adapter
     *
     * @param channels   频道列表
     */
    public ChannelAdapter(List<Channel> channels) {
        this.channels = channels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.layout_item_channel, parent, false
        );
        final ViewHolder viewHolder = new ViewHolder(itemView);
        if (viewTreeObserver == null) {
            viewTreeObserver = itemView.getViewTreeObserver();
            // Runs once and then removes itself. For example, a parent 990 px tall with items 90
            // px tall gives visibleRowCount 11.0.
            viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewHolder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        float recyclerViewHeight = parent.getHeight();
                        itemHeight = viewHolder.itemView.getHeight();
                        visibleRowCount = recyclerViewHeight / itemHeight;
                    }
                }
            );
        }

        // The size comes from the parent, not the layout. For example, a 1920x990 parent gives
        // items of 480x90.
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        lp.width = parent.getWidth() / 4;
        lp.height = parent.getHeight() / 11;
        viewHolder.itemView.setLayoutParams(lp);

        // The drawables are shared across rows, so their bounds are set once from the first item's
        // height. For example, a height of 90 with dpToPx(6) of 12 gives h 78, and a 64x32 icon
        // then becomes 156x78. The bounds stay fixed later, even if the parent changes size, while
        // the flag remains set.
        if (!ChannelData.isDrawableBoundSet) {
            int h = lp.height - AppUtils.dpToPx(6.0F);
            for (Drawable drawable : ChannelData.mapDrawable.values())
                drawable.setBounds(
                    0, 0, (int) (h * ((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight())), h
                );
            ChannelData.isDrawableBoundSet = true;
        }

        return viewHolder;
    }

    /**
     * 绑定数据
     *
     * @param viewHolder   视图容器
     * @param position     偏移量
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Channel channel = channels.get(position);

        // Favourites are drawn opaque yellow and everything else opaque white. Setting both cases
        // keeps recycled views from keeping the old colour.
        if (channel.isFav) viewHolder.m_tvName.setTextColor(0xffffff00);
        else viewHolder.m_tvName.setTextColor(0xffffffff);
        viewHolder.m_tvName.setText(channel.videoName);
        // The icon depends only on the channel's bitrate, so channels with the same bitrate share
        // one drawable instance.
        Drawable drawable = ChannelData.mapDrawable.get(channel.bitrate);
        viewHolder.m_tvName.setCompoundDrawables(drawable, null, null, null);
        // 当前项未持有焦点时重新请求焦点
        if (currentPosition == position && focusPosition != position) {
            viewHolder.m_tvName.requestFocus();
        }
        // Setting selection on every bind clears stale selection on recycled holders.
        viewHolder.select(currentPosition == position);
    }

    public void onBindViewHolder(
        @NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads a full bind runs. Otherwise each integer payload is applied in order,
        // and unlisted values are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                for (int obj : (List<Integer>) (List) payloads)
                    switch (obj) {
                        case PAYLOAD_UPDATE_GET_SELECT:
                            holder.select(true);
                            break;
                        case PAYLOAD_UPDATE_LOSE_SELECT:
                            holder.select(false);
                            break;
                        case PAYLOAD_UPDATE_GET_FOCUS:
                            holder.m_tvName.requestFocus();
                            break;
                        case PAYLOAD_UPDATE_FAV:
                            // Re-reads isFav from the list at this position and recolours the text
                            // only, leaving the name and icon as they are.
                            Channel channel = channels.get(position);
                            if (channel.isFav) holder.m_tvName.setTextColor(0xffffff00);
                            else holder.m_tvName.setTextColor(0xffffffff);
                            break;
                    }
            }
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    private OnItemClickListener itemClickListener;
    private OnItemFocusChangedListener itemFocusChangedListener;
    private OnItemLongClickListener itemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemFocusChangedListener {
        void onItemFocusChanged(int position, boolean hasFocus);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemFocusChangedListener(OnItemFocusChangedListener listener) {
        this.itemFocusChangedListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public int getCurrentPosition() { return this.currentPosition; }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public int getFocusPosition() { return this.focusPosition; }

    public void setFocusPosition(int position) {
        this.focusPosition = position;
    }

    public float getVisibleRowCount() { return visibleRowCount; }

    /**
     * The focused view's y divided by itemHeight gives its row. For example, y 180 with itemHeight
     * 90 gives row 2.0. It returns 0 until a focused view has been recorded.
     */
    public float getFocusRowIndex() {
        return focusItemView != null ? focusItemView.getY() / itemHeight : 0;
    }
}
