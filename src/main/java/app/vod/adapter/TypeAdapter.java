/*
 * Lists VOD types as a grid of single-label cells, each taken from a map's type entry. Cells are
 * sized to an even share of the parent, and the first holder registers a TypeHeightListener that
 * records the cell height in itemHeight. Integer payloads change selection or focus without a full
 * bind. Holders forward clicks, long clicks and focus changes on their root to the BaseVodAdapter
 * listeners, passing the adapter position.
 */
package app.vod.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.TextHelper;
import com.zalvolio.iptvgo.R;

import java.util.List;
import java.util.Map;

/** vod type 列表. */
public class TypeAdapter extends BaseVodAdapter {

    public TypeAdapter(List<Map<String, String>> items, int nColumns) {
        super(items, nColumns, 3);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = TextHelper.inflateView(parent, R.layout.layout_vod_item_type, parent, false);
        TypeHolder holder = new TypeHolder(itemView);
        // Only the first created holder is measured; once the observer field is set, later holders
        // do not register.
        if (viewTreeObserver == null) {
            viewTreeObserver = itemView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new TypeHeightListener(this,
                    holder));
        }

        // Each dimension is an integer share of the parent, so a 1000 px parent over 3 columns
        // gives 333 px cells. Before layout, the parent reports 0.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = parent.getWidth() / columns;
        params.height = parent.getHeight() / rows;
        holder.itemView.setLayoutParams(params);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindType((TypeHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List payloads) {
        TypeHolder pHolder = (TypeHolder) holder;
        // An Integer first payload switches to code handling, with each code applied in list
        // order: 1 selects, 2 deselects and 3 focuses the root.
        if (payloads.isEmpty()) {
            bindType(pHolder, position);
        } else {
            if (payloads.get(0) instanceof Integer) {
                for (int p: (List<Integer>)payloads) {
                    switch (p) {
                        case 1:
                            pHolder.root.setSelected(true);
                            break;
                        case 2:
                            pHolder.root.setSelected(false);
                            break;
                        case 3:
                            pHolder.root.requestFocus();
                    }
                }
            }
        }
    }

    public void bindType(TypeHolder holder, int pos) {
        Map<String, String> typeMap = (Map<String, String>) items.get(pos);

        // A missing type key sets null, which TextView shows as empty text.
        holder.name.setText(typeMap.get("type"));

        // Restores focus to the selected cell when it is rebound while focus is recorded on
        // another position.
        if (selectedPosition == pos && focusedPosition != pos) {
            holder.root.requestFocus();
        }
    }

    public class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ViewGroup root;
        public TextView name;

        public TypeHolder(@NonNull View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            name = itemView.findViewById(R.id.tv_name);

            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);
            root.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is read once, so the null check and the call see the same reference.
            // The position may be RecyclerView.NO_POSITION if the item is no longer in the
            // adapter.
            OnItemClickListener clickListener = itemClickListener;
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the selected state follows focus here, with no colour or scale change.
            root.setSelected(hasFocus);

            OnItemFocusListener focusListener = itemFocusListener;
            if (focusListener != null) {
                focusListener.onItemFocusChange(getAdapterPosition(), hasFocus);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            OnItemLongClickListener longClickListener = itemLongClickListener;
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getAdapterPosition());
            }
            // Returns true to consume the long press, so no click follows it.
            return true;
        }
    }
}
