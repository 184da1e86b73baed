/*
 * Shows episode names from "playname" in a single-row grid whose cells share the parent's width by
 * column count. The name view is the whole cell, and its selected state marks both the chosen
 * episode and focus. Payloads 1 to 3 select it, deselect it or request focus on it without a full
 * bind. Clicks, focus changes and long presses are forwarded by adapter position to the listeners
 * held in BaseVodAdapter.
 */
package app.vod.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import java.util.List;
import java.util.Map;

public class EpisodeAdapter extends BaseVodAdapter<EpisodeAdapter.EpisodeViewHolder> {

    public EpisodeAdapter(List<Map<String, String>> items, int columns) {
        // The row count is fixed at 1.
        super(items, columns, 1);
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vod_item_episode, parent, false);
        EpisodeViewHolder viewHolder = new EpisodeViewHolder(view);

        if (viewTreeObserver == null) {
            viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new EpisodeLayoutListener(this, viewHolder));
        }

        // Adjust the view width according to the size of the parent view

        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();

        // Only the width is set, e.g. 1200 px across 10 columns gives 120 px cells; the height
        // keeps the layout's own value.
        lp.width = parent.getWidth() / columns;

        viewHolder.itemView.setLayoutParams(lp);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(EpisodeViewHolder viewHolder, int position) {
        Map<String, String> item = items.get(position);

        // Items without "playname" leave the text as the view last showed it.
        if (item.containsKey("playname")) {
            viewHolder.nameView.setText(item.get("playname"));
        }

        boolean selected = selectedPosition == position;

        // Every full bind sets the selected state, true only for selectedPosition, so a recycled
        // view does not keep an old highlight.
        viewHolder.nameView.setSelected(selected);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position, @NonNull List payloads) {
        EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;

        // Empty payloads mean a full rebind; otherwise each integer payload is applied in order
        // and the last one decides the state.
        if (payloads.isEmpty()) {
            bindItem(viewHolder, position);
        } else {
            Object object = payloads.get(0);
            if (object instanceof Integer) {
                List<Integer> list = payloads;
                for (Integer value : list) {
                    // 1: select, 2: deselect, 3: request focus
                    switch (value) {
                        case 1:
                            viewHolder.nameView.setSelected(true);
                            break;

                        case 2:
                            viewHolder.nameView.setSelected(false);
                            break;

                        case 3:
                            viewHolder.nameView.requestFocus();
                            break;
                    }
                }
            }
        }
    }

    public class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

        public TextView nameView;

        public EpisodeViewHolder(View itemView) {
            super(itemView);

            // The view with id root is itself the TextView, so one view carries the text, clicks,
            // focus and selection.
            nameView = itemView.findViewById(R.id.root);

            nameView.setOnClickListener(this);
            nameView.setOnFocusChangeListener(this);
            nameView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            // Focus and selection share one state: gaining focus selects the name and losing focus
            // clears it, even on the selectedPosition row, until a bind or payload sets it again.
            nameView.setSelected(b);

            if (b) {
                if (itemHeight != 0) {
                }
            }

            if (itemFocusListener != null) {
                itemFocusListener.onItemFocusChange(getAdapterPosition(), b);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(getAdapterPosition());
            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
