/*
 * Lists navigation menu entries, each with an 18 dp icon to the left of its title, and launches an
 * entry's intent when it is clicked. Unlike the grid adapters, it keeps its own selectedPosition
 * and focusedPosition, where -1 means none. bindNavigator reads both when filling a row, and the
 * payload overload applies one selection or focus code without rebinding. Focus changes animate
 * the row's inner container and recolour the title, and the selected state keeps the title dark
 * blue.
 */
package app.vod.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.MenuItem;
import app.text.TextHelper;
import app.vod.ui.HomeDataHolder;
import com.zalvetor.activity.VodBaseHomeActivity;
import com.zalvolio.iptvgo.R;

import java.util.List;

/** 导航菜单适配器. */
public class NavigatorAdapter extends RecyclerView.Adapter {

    public final List<MenuItem> items;
    public NavigatorAdapter.NavigatorClickListener listener;

    public NavigatorAdapter(List<MenuItem> data) {
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = TextHelper.inflateView(parent, R.layout.layout_vod_item_navigator, parent, false);
        return new NavigatorAdapter.NavigatorHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindNavigator((NavigatorAdapter.NavigatorHolder) holder, position);
    }

    /**
     * Only the first payload is read here, whereas the grid adapters loop over all of them: 1
     * selects, 2 deselects and 3 requests focus.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List payloads) {
        NavigatorAdapter.NavigatorHolder naviHolder = (NavigatorAdapter.NavigatorHolder) holder;
        if (payloads.isEmpty()) {
            bindNavigator(naviHolder, position);
        } else {
            if (payloads.get(0) instanceof Integer) {
                switch ((int) payloads.get(0)) {
                    case 1:
                        naviHolder.setSelectedState(true); break;
                    case 2:
                        naviHolder.setSelectedState(false); break;
                    case 3:
                        naviHolder.root.requestFocus(); break;
                }
            }
        }
    }

    public void bindNavigator(NavigatorHolder holder, int pos) {
        final MenuItem naviData = items.get(pos);
        holder.tvName.setText(naviData.title);

        // MenuItem.requestCode is used as a drawable resource id here.
        Drawable drawable = ResourcesCompat.getDrawable(holder.tvName.getResources(),
                naviData.requestCode,
                null);
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be set
        // first; 18 dp is converted to pixels for both width and height.
        drawable.setBounds(0, 0, app.util.AppUtils.dpToPx(18.0F), app.util.AppUtils.dpToPx(18.0F));
        holder.tvName.setCompoundDrawables(drawable, null, null, null);

        // Selection is set on every bind, to true or false, so a recycled row never keeps the
        // previous entry's state.
        holder.setSelectedState(selectedPosition == pos);

        // Focus is only ever requested here, never cleared.
        if (focusedPosition == pos) {
            holder.root.requestFocus();
        }
    }

    /**
     * -1 marks that no row is selected or focused; any other value is compared with the bound
     * position.
     */
    public int selectedPosition = -1;
    public int focusedPosition = -1;

    public class NavigatorHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public ViewGroup root;
        public ViewGroup subRoot;
        public TextView tvName;

        public NavigatorHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);

            subRoot = itemView.findViewById(R.id.sub_root);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // The listener must be a HomeDataHolder, which supplies the activity and the menu
                // list; any other implementation makes this cast throw.
                HomeDataHolder dataHolder = (HomeDataHolder) listener;
                VodBaseHomeActivity activity = dataHolder.activity;
                List menuItems = dataHolder.items;
                // Only switch when a different entry than the current one is clicked
                if (position != activity.navigatorIndex) {
                    activity.startActivity(((MenuItem) menuItems.get(position)).intent);
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus, the inner container grows to 106% with an overshoot over 400 ms, and on
            // blur it animates back to 100%. View.animate returns the same animator each time, so
            // the blur animation keeps whatever duration and interpolator were last set on it.
            ViewPropertyAnimator animator = subRoot.animate();
            (hasFocus ? animator.scaleX(1.06f)
                    .scaleY(1.06f)
                    .setInterpolator(new OvershootInterpolator())
                    .setDuration(400)
                    : animator.scaleX(1.0f)
                    .scaleY(1.0f)
            ).start();

            if (hasFocus) {
                tvName.setTextColor(tvName.getContext().getResources().getColor(R.color.dark_blue));
            } else {
                // A selected row keeps its dark blue title after focus leaves; only unselected
                // rows go back to white.
                if (!root.isSelected()) {
                    tvName.setTextColor(tvName.getContext().getResources().getColor(R.color.white));
                }
            }
        }

        public void setSelectedState(boolean isSelected) {
            root.setSelected(isSelected);
            if (isSelected) {
                tvName.setTextColor(tvName.getContext().getResources().getColor(R.color.dark_blue));
            } else {
                tvName.setTextColor(tvName.getContext().getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Declares no methods. NavigatorHolder only null-checks the listener and then casts it to
     * HomeDataHolder.
     */
    public interface NavigatorClickListener {
    }
}
