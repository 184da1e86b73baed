/*
 * Binds channels to rows in a RecyclerView for key-driven focus navigation. Each row shows the
 * number, the name with a logo loaded from app storage, and the current EPG entry from
 * ChannelData.mapEpg. The caller keeps two positions: currentPosition marks the row to select, and
 * focusPosition marks the row that already holds focus. A full bind requests focus only when the
 * two differ. Integer payloads change selection or focus without a full rebind. The first item
 * created measures itemHeight and visibleRowCount, which the caller can combine with
 * getFocusRowIndex to see where the focused row sits.
 */
package com.zalvolio.iptvgo.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.coredata.ChannelData;
import com.zalvolio.iptvgo.coredata.coretv.EpgInfo;

import app.data.Channel;
import app.util.AppUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class Channel4KAdapter extends RecyclerView.Adapter<Channel4KAdapter.ViewHolder> {
    /**
     * -1 means no row is current, so no bound row is selected.
     */
    private int currentPosition = -1;
    private int focusPosition = -1;
    /**
     * Stays 0 until the first item has been laid out.
     */
    private int itemHeight;
    private float visibleRowCount;
    /**
     * The item view that last gained focus. It is recorded only once itemHeight is known.
     */
    private View focusItemView;
    /**
     * Being non-null shows the layout listener has already been registered, so only the first
     * holder created measures.
     */
    private ViewTreeObserver viewTreeObserver;
    protected final List<Channel> channels;

    public static final int PAYLOAD_UPDATE_GET_SELECT = 1;  // 获得选中
    public static final int PAYLOAD_UPDATE_LOSE_SELECT = 2; // 失去选中
    public static final int PAYLOAD_UPDATE_GET_FOCUS = 3;   // 获取焦点

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                                View.OnFocusChangeListener {
        ViewGroup root;
        TextView m_tvIndex;
        TextView m_tvName;
        TextView m_tvProgram0;

        public ViewHolder(View itemView) {
            super(itemView);
            // Click and focus listeners sit on root, so root is the view that takes focus and
            // selection.
            root = itemView.findViewById(R.id.root);
            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);
            m_tvIndex = itemView.findViewById(R.id.tv_index);
            m_tvName = itemView.findViewById(R.id.tv_name);
            m_tvProgram0 = itemView.findViewById(R.id.tv_program0);
        }

        // 点击事件
        @Override
        public void onClick(View v) {
            // The layout position is reported, which is an index into channels as currently laid
            // out.
            if (itemClickListener != null) itemClickListener.onItemClick(getLayoutPosition());
        }

        // 焦点改变事件
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            select(hasFocus);
            // Recording the view only after measurement keeps getFocusRowIndex from dividing by a
            // zero itemHeight.
            if (hasFocus && itemHeight != 0) focusItemView = itemView;
            if (itemFocusChangedListener != null)
                itemFocusChangedListener.onItemFocusChanged(getLayoutPosition(), hasFocus);
        }

        public void select(boolean select) {
            root.setSelected(select);
        }
    }

    /**
     * 构造Adapter
     *
     * @param channels   频道列表
     */
    public Channel4KAdapter(List<Channel> channels) {
        this.channels = channels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.layout_item_channel4k, parent, false
        );
        final ViewHolder viewHolder = new ViewHolder(itemView);
        if (viewTreeObserver == null) {
            viewTreeObserver = itemView.getViewTreeObserver();
            // Runs once and then removes itself. For example, a parent 990 px tall with items 90
            // px tall gives visibleRowCount 11.0.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewHolder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float recyclerViewHeight = parent.getHeight();
                    itemHeight = viewHolder.itemView.getHeight();
                    visibleRowCount = recyclerViewHeight / itemHeight;
                }
            });
        }

        return viewHolder;
    }

    /**
     * 绑定数据
     *
     * @param viewHolder   视图容器
     * @param position     位置
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Channel channel = channels.get(position);

        // Channel indexes are zero-based, so the list shows them plus one. Locale.ENGLISH keeps
        // the digits ASCII.
        viewHolder.m_tvIndex.setText(
            String.format(Locale.ENGLISH, "%d", channel.index + 1)
        );
        viewHolder.m_tvName.setText(channel.videoName);
        // Loads the logo file from the app's files directory under icon/. If createFromPath
        // returns null, default_icon is used instead.
        Drawable drawable =
            Drawable.createFromPath(
                viewHolder.m_tvName.getContext().getFilesDir().getAbsolutePath()
                    + File.separator
                    + "icon"
                    + File.separator
                    + channel.logo
            );
        if (drawable == null) {
            drawable = ResourcesCompat.getDrawable(
                viewHolder.m_tvName.getResources(), R.drawable.default_icon, null
            );
        }
        // The icon height is the screen height divided by 11, minus 6 dp, and its width keeps the
        // aspect ratio. For example, on a 1080 px screen where dpToPx(6) is 12, h is 86, and a
        // 200x100 icon gets a width of 172.
        int h = AppUtils.getScreenHeight() / 11 - AppUtils.dpToPx(6.0F);
        drawable.setBounds(
            0, 0, (int) (h * ((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight())), h
        );
        viewHolder.m_tvName.setCompoundDrawables(drawable, null, null, null);
        EpgInfo epg = ChannelData.mapEpg.get(channel.epgId);
        if (epg != null &&
            epg.time1 != null &&
            epg.title1 != null) {
            // substring(11) drops the first eleven characters of time1, so time1 must be longer
            // than that.
            viewHolder.m_tvProgram0.setText(String.format("%s %s", epg.time1.substring(11), epg.title1));
        } else {
            viewHolder.m_tvProgram0.setText(R.string.txt_no_epg);
        }
        // 当前项未持有焦点时重新请求焦点
        if (currentPosition == position && focusPosition != position)
            viewHolder.root.requestFocus();
        // Setting selection on every bind clears stale selection left on recycled holders.
        viewHolder.select(currentPosition == position);
    }

    public void onBindViewHolder(
        @NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads a full bind runs. Otherwise each integer payload is applied in order,
        // and values not listed are ignored.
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
                            holder.root.requestFocus();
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

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemFocusChangedListener {
        void onItemFocusChanged(int position, boolean hasFocus);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemFocusChangedListener(OnItemFocusChangedListener listener) {
        this.itemFocusChangedListener = listener;
    }

    public int getCurrentPosition() { return this.currentPosition; }

    public void setCurrentPosition(int position) { this.currentPosition = position; }

    public int getFocusPosition() { return this.focusPosition; }

    public void setFocusPosition(int position) { this.focusPosition = position; }

    public float getVisibleRowCount() { return this.visibleRowCount; }

    /**
     * The focused view's y divided by itemHeight gives its row. For example, y 270 with itemHeight
     * 90 gives row 3.0. It returns 0 until a focused view has been recorded.
     */
    public float getFocusRowIndex() {
        return focusItemView != null ? focusItemView.getY() / itemHeight : 0;
    }
}
