/*
 * Shows a row of text tabs that split the list's width evenly. Selection follows focus: the
 * adapter remembers the last focused tab view, and each holder swaps the selected state when focus
 * moves. Holders forward focus and click events with the item position to optional listeners.
 * Callers can also drive selection and focus through integer payloads.
 */
package app.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.TextHelper;

import com.zalvolio.iptvgo.R;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
    public final List<String> tabs;
    public OnTabFocusListener focusListener;
    public OnTabClickListener clickListener;
    public int selectedPosition = -1;
    /**
     * The tab view that last gained focus, shared by all holders so the previous tab can be
     * deselected when another takes focus.
     */
    public View lastFocusedView;

    public TabAdapter(List<String> tabItems) {
        this.tabs = tabItems;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position, List<Object> payloads) {
        // A first payload that is not an Integer makes the partial bind do nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                // Payloads: 1 selects, 2 deselects, 3 requests focus
                for (int action : (List<Integer>) (List<?>) payloads) {
                    if (action == 1) {
                        holder.nameView.setSelected(true);
                    } else if (action == 2) {
                        holder.nameView.setSelected(false);
                    } else if (action == 3) {
                        holder.nameView.requestFocus();
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        holder.nameView.setText(tabs.get(position));
        boolean isSelected = selectedPosition == position;
        holder.nameView.setSelected(isSelected);
    }

    /**
     * Only stores the position. Visible rows show it after their next full bind, so callers need a
     * notify call for them to change.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = TextHelper.inflateView(parent, R.layout.layout_item_tab, parent, false);
        TabViewHolder holder = new TabViewHolder(itemView);
        // Tabs share the parent's width evenly and fill its height
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Integer division drops any remainder: a 1000 px parent with 3 tabs gives 333 px each,
        // leaving 1 px unused. The parent must already be laid out, since a zero width or height
        // gives zero-sized tabs.
        params.width = parent.getWidth() / tabs.size();
        params.height = parent.getHeight();
        holder.itemView.setLayoutParams(params);
        return holder;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        clickListener = listener;
    }

    public void setOnTabFocusListener(OnTabFocusListener listener) {
        focusListener = listener;
    }

    public class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public TextView nameView;

        public TabViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            nameView.setOnClickListener(TabAdapter.TabViewHolder.this);
            nameView.setOnFocusChangeListener(TabAdapter.TabViewHolder.this);
            nameView.setOnLongClickListener(TabAdapter.TabViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onTabClick(getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View view, boolean focused) {
            if (focused) {
                // Deselecting the previous view before selecting this one keeps a single tab
                // marked. Losing focus changes nothing, so the last tab stays selected when focus
                // leaves the row.
                if (lastFocusedView != null && lastFocusedView != view) {
                    lastFocusedView.setSelected(false);
                }
                view.setSelected(true);
                lastFocusedView = view;
            }
            // The listener hears both the gain and the loss of focus.
            if (focusListener != null) {
                focusListener.onTabFocusChange(getAdapterPosition(), focused);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public interface OnTabFocusListener {
        void onTabFocusChange(int position, boolean focused);
    }
}
