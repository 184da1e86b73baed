/*
 * Feeds an on-screen keyboard grid in which each map entry becomes either a text key or an icon
 * key, and every cell gets an equal share of the parent. Focus, selection and scrolling are driven
 * through the view holders and through Integer payloads. The first holder created registers a
 * one-shot layout listener that records the item height on the adapter.
 */
package app.mtv.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.text.TextHelper;
import app.mtv.ui.GridFocusListener;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class KeyAdapter extends GridAdapter {
    public KeyAdapter(List list, int columns, int rows) {
        super(list, columns, rows);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextHelper.inflateView(parent, R.layout.layout_mtv_item_single_key, parent, false);

        KeyViewHolder holder = new KeyViewHolder(view);
        // Only the first holder created registers the listener, because layoutObserver stays
        // non-null afterwards; later holders rely on that one measured height.
        if (layoutObserver == null) {
            layoutObserver = view.getViewTreeObserver();
            layoutObserver.addOnGlobalLayoutListener(new KeyLayoutListener(this, holder));
        }
        ViewGroup.LayoutParams layout = holder.itemView.getLayoutParams();
        // Integer division splits the parent evenly: a 1000 by 400 pixel parent with 10 columns
        // and 4 rows gives 100 by 100 pixel keys. Before the parent is laid out its size is 0, so
        // both come out 0.
        layout.width = parent.getWidth() / columns;
        layout.height = parent.getHeight() / rows;
        holder.itemView.setLayoutParams(layout);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        KeyViewHolder holder = (KeyViewHolder) viewHolder;
        bindItem(holder, position);
    }

    public void bindItem(KeyViewHolder holder, int position) {
        Map<String, String> entry = (Map<String, String>) items.get(position);
        // A "key" entry wins over "icon". Text keys clear any icon left from a recycled holder,
        // and icon keys clear the text.
        if (entry.containsKey("key")) {
            holder.keyText.setText(entry.get("key"));
            holder.iconView.setImageDrawable(null);
        } else if (entry.containsKey("icon")) {
            holder.keyText.setText("");
            int iconRes = 0;
            // The icon value must be a decimal integer: 0 shows backspace and 1 shows delete. A
            // null value throws NullPointerException, and non-numeric text throws
            // NumberFormatException.
            switch (Integer.parseInt(Objects.requireNonNull(entry.get("icon")))) {
                case 0:
                    iconRes = R.drawable.ic_backspace_24;
                    break;
                case 1:
                    iconRes = R.drawable.ic_delete_24;
                    break;
            }
            holder.iconView.setImageResource(iconRes);
        }
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        KeyViewHolder holder = (KeyViewHolder) viewHolder;
        // With no payloads the whole item is rebound. Otherwise every Integer payload is applied
        // in order: 1 selects, 2 deselects, 3 requests focus, and other values are ignored.
        if (payloads.isEmpty())
            bindItem(holder, position);
        else if (payloads.get(0) instanceof Integer) {
            for (Integer offset : (List<Integer>) payloads)
                switch (offset) {
                    case 1:
                        holder.rootView.setSelected(true);
                        break;
                    case 2:
                        holder.rootView.setSelected(false);
                        break;
                    case 3:
                        holder.rootView.requestFocus();
                        break;
                    default:
                }
        }
    }

    public class KeyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ViewGroup rootView, subRootView;
        public TextView keyText;
        public ImageView iconView;

        public KeyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            subRootView = itemView.findViewById(R.id.sub_root);
            keyText = itemView.findViewById(R.id.tv_single_key);
            iconView = itemView.findViewById(R.id.iv_icon);
            rootView.setOnClickListener(this);
            rootView.setOnFocusChangeListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The root's selected state tracks focus. The inner view grows to 1.1 times with an
            // overshoot over 400 ms when focused, and shrinks back to 1.0 when focus leaves.
            rootView.setSelected(hasFocus);
            if (hasFocus) {
            }
            ViewPropertyAnimator animator = subRootView.animate();
            (hasFocus ? animator.scaleX(1.1f).scaleY(1.1f).setInterpolator(new OvershootInterpolator()).setDuration(400L)
                    : animator.scaleX(1.0f).scaleY(1.0f)).start();

            if (focusListener != null) {
                int position = getAdapterPosition();
                // The focus listener must be a GridFocusListener, otherwise the cast throws.
                RecyclerView recyclerView = ((GridFocusListener) focusListener).recyclerView;
                // Only gaining focus scrolls, bringing this key's adapter position into view.
                if (hasFocus)
                    recyclerView.smoothScrollToPosition(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
