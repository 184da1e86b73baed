/*
 * Shows genre-like entries as a grid of focusable cells, each labelled from a string map and
 * optionally showing a count. onCreateViewHolder sizes every cell to an even share of the parent,
 * and bindGenre fills it from items. The payload overload lets callers change selection or focus
 * with integer codes instead of a full rebind. Each holder forwards click, long-click and focus
 * changes on its root to the listeners held by BaseVodAdapter, passing the adapter position.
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

/** Genre 列表. */
public class GenreAdapter extends BaseVodAdapter {

    public GenreAdapter(List<Map<String, String>> items, int nColumns) {
        super(items, nColumns, 3);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = TextHelper.inflateView(parent, R.layout.layout_vod_item_genre, parent, false);
        GenreHolder holder = new GenreHolder(itemView);
        // Only the first holder the adapter creates registers a GridLayoutListener, because the
        // viewTreeObserver field stays set afterwards and later holders skip the registration.
        if (viewTreeObserver == null) {
            viewTreeObserver = itemView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new GridLayoutListener(this,
                    holder));
        }

        // Each cell gets an integer share of the parent, so a 1000 px wide parent with 3 columns
        // gives 333 px cells and leaves the 1 px remainder unused. Before the parent has been laid
        // out it reports 0, which makes both sizes 0.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = parent.getWidth() / columns;
        params.height = parent.getHeight() / rows;
        holder.itemView.setLayoutParams(params);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindGenre((GenreHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List payloads) {
        GenreHolder gHolder = (GenreHolder) holder;
        // An empty payload list means a full rebind. Otherwise, when the first payload is an
        // Integer, each code is applied in list order: 1 selects the root, 2 clears the selection
        // and 3 requests focus, while other codes are ignored.
        if (payloads.isEmpty()) {
            bindGenre(gHolder, position);
        } else {
            if (payloads.get(0) instanceof Integer) {
                for (int p: (List<Integer>)payloads) {
                    switch (p) {
                        case 1:
                            gHolder.root.setSelected(true);
                            break;
                        case 2:
                            gHolder.root.setSelected(false);
                            break;
                        case 3:
                            gHolder.root.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * The label comes from the first key present, in the order genre, maker, type. If none of them
     * is present, setText is not called. The count is hidden as INVISIBLE rather than GONE, so the
     * cell keeps its layout space.
     */
    public void bindGenre(GenreHolder holder, int pos) {
        Map<String, String> genreMap = (Map<String, String>) items.get(pos);
        if (genreMap.containsKey("genre")) {
            holder.name.setText(genreMap.get("genre"));
        } else if (genreMap.containsKey("maker")) {
            holder.name.setText(genreMap.get("maker"));
        } else if (genreMap.containsKey("type")) {
            holder.name.setText(genreMap.get("type"));
        }

        if (genreMap.containsKey("num")) {
            holder.num.setText(genreMap.get("num"));
            holder.num.setVisibility(View.VISIBLE);
        } else {
            holder.num.setVisibility(View.INVISIBLE);
        }

        // Gives focus back to the selected cell when it is rebound while focus is recorded on
        // another position.
        if (selectedPosition == pos && focusedPosition != pos) {
            holder.root.requestFocus();
        }
    }

    /**
     * Looks up its three views once per holder and registers itself as the root's click, focus and
     * long-click listener, so a recycled holder only needs bindGenre to refresh its content.
     */
    public class GenreHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ViewGroup root;
        public TextView name;
        public TextView num;

        public GenreHolder(@NonNull View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            name = itemView.findViewById(R.id.tv_name);
            num = itemView.findViewById(R.id.tv_num);

            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);
            root.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener field is read into a local once, so the null check and the call use the
            // same reference.
            OnItemClickListener clickListener = itemClickListener;
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The root's selected state mirrors focus, and the count switches to light_background
            // while focused and to light_yellow otherwise.
            root.setSelected(hasFocus);

            num.setTextColor(num.getContext().getResources().getColor(hasFocus ? R.color.light_background : R.color.light_yellow));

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
            // Returning true consumes the long press, so Android does not also deliver a click for
            // it.
            return true;
        }
    }
}
