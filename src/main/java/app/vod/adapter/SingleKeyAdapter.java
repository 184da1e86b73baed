/*
 * Renders an on-screen keypad as a grid in which each cell shows either a text key or one of three
 * icons: backspace, delete or search. Cells are sized to an even share of the parent when created,
 * and the first holder registers an ItemHeightListener so the adapter learns the cell height.
 * Callers change selection or focus with integer payloads. Every holder forwards clicks, long
 * clicks and focus changes to the listeners held by BaseVodAdapter and scales the focused key up.
 */
package app.vod.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.TextHelper;

import com.zalvolio.iptvgo.R;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Single key 列表. */
public class SingleKeyAdapter extends BaseVodAdapter {

    public SingleKeyAdapter(List<Map<String, String>> items, int columns) {
        super(items, columns, 3);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                       int viewType) {
        View itemView = TextHelper.inflateView(parent, R.layout.layout_vod_item_single_key, parent, false);
        SingleKeyHolder holder = new SingleKeyHolder(itemView);
        // The observer field guards the registration, so only the first holder's height is
        // measured.
        if (viewTreeObserver == null) {
            viewTreeObserver = itemView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ItemHeightListener(this,
                    holder));
        }

        // Width and height use integer division, so 900 px over 9 columns gives 100 px keys; both
        // sizes are 0 before the parent has been laid out.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = parent.getWidth() / columns;
        params.height = parent.getHeight() / rows;
        holder.itemView.setLayoutParams(params);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindSingleKey((SingleKeyHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List payloads) {
        SingleKeyHolder nkHolder = (SingleKeyHolder) holder;
        // Empty payloads mean a full bind. Otherwise each Integer code is applied in order: 1
        // selects, 2 deselects and 3 focuses the key.
        if (payloads.isEmpty()) {
            bindSingleKey(nkHolder, position);
        } else {
            if (payloads.get(0) instanceof Integer) {
                for (int p: (List<Integer>)payloads) {
                    switch (p) {
                        case 1:
                            nkHolder.root.setSelected(true);
                            break;
                        case 2:
                            nkHolder.root.setSelected(false);
                            break;
                        case 3:
                            nkHolder.root.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Unlike the other grid binds, this one never requests focus for the selected position.
     */
    public void bindSingleKey(SingleKeyHolder holder, int pos) {
        Map<String, String> naviKey = (Map<String, String>) items.get(pos);
        // A key entry takes precedence over an icon entry, and the icon is cleared so a recycled
        // cell does not show both. If neither key is present, the holder is left as it was.
        if (naviKey.containsKey("key")) {
            holder.key.setText(naviKey.get("key"));
            holder.icon.setImageDrawable(null);
        } else if (naviKey.containsKey("icon")) {
            int iconId = 0;
            // The icon value must be a decimal number: a missing value throws
            // NullPointerException, and text that is not a number throws NumberFormatException.
            // Values other than 0, 1 and 2 leave iconId at 0, which ImageView treats as no image.
            switch (Integer.parseInt(Objects.requireNonNull(naviKey.get("icon")))) {
                case 0: iconId = R.drawable.ic_backspace_24; break;
                case 1: iconId = R.drawable.ic_delete_24; break;
                case 2: iconId = R.drawable.ic_search_24; break;
            }
            holder.icon.setImageResource(iconId);
            // Clearing the text stops a recycled key from keeping its old label next to the icon.
            holder.key.setText("");
        }
    }

    public class SingleKeyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ViewGroup root;
        public ViewGroup subRoot;
        public TextView key;
        public ImageView icon;

        public SingleKeyHolder(@NonNull View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            subRoot = itemView.findViewById(R.id.sub_root);
            key = itemView.findViewById(R.id.tv_single_key);
            icon = itemView.findViewById(R.id.iv_icon);

            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);
            root.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            OnItemClickListener clickListener = itemClickListener;
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Selection mirrors focus. The inner container scales to 110% with an overshoot over
            // 400 ms on focus and back to 100% on blur, reusing the view's single animator and its
            // last timing settings.
            root.setSelected(hasFocus);

            ViewPropertyAnimator animator = subRoot.animate();
            (hasFocus ? animator.scaleX(1.1f)
                        .scaleY(1.1f)
                        .setInterpolator(new OvershootInterpolator())
                        .setDuration(400) : animator.scaleX(1.0f)
                        .scaleY(1.0f)
            ).start();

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
            // Consuming the long press stops a click from also firing.
            return true;
        }
    }
}
