/*
 * Shows a row of text tabs, marks the tab at selectedPosition as selected, and forwards tab clicks
 * as positions to an OnTabClickListener. Selection and focus can also be changed through Integer
 * payloads without rebinding the text.
 */
package app.mtv.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.text.TextHelper;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter {
    public final List<String> tabs;
    /**
     * -1 matches no position, so no tab starts selected; bindItem reads this value on each full
     * bind.
     */
    public int selectedPosition = -1;
    public OnTabClickListener clickListener;

    public TabAdapter(List<String> tabs) {
        this.tabs = tabs;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextHelper.inflateView(parent, R.layout.layout_mtv_item_tab, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TabViewHolder holder = (TabViewHolder) viewHolder;
        bindItem(holder, position);
    }

    public void bindItem(TabViewHolder holder, int position) {
        holder.titleView.setText(tabs.get(position));
        boolean selected = selectedPosition == position;
        holder.rootView.setSelected(selected);
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        TabViewHolder holder = (TabViewHolder) viewHolder;
        // Only the first payload is read: 1 selects, 2 deselects and 3 focuses the tab. With no
        // payloads, the title and selection are rebound.
        if (payloads.isEmpty())
            bindItem(holder, position);
        else if (payloads.get(0) instanceof Integer)
            switch ((Integer) payloads.get(0)) {
                case 1:
                    holder.rootView.setSelected(true);
                    break;
                case 2:
                    holder.rootView.setSelected(false);
                    break;
                case 3:
                    holder.rootView.requestFocus();
                    break;
            }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public ViewGroup rootView;
        public TextView titleView;

        public TabViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            rootView.setOnClickListener(this);
            rootView.setOnFocusChangeListener(this);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void onClick(View v) {
            // The position comes from getAdapterPosition(), which is RecyclerView.NO_POSITION (-1)
            // while an update is pending.
            if (clickListener != null)
                clickListener.onTabClick(getAdapterPosition());
        }

        /**
         * Focus changes leave selection alone; only selectedPosition and payloads 1 and 2 change
         * it.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    }
}
