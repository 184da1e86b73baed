/*
 * Shows a grid of app tiles, each with the icon and label of an AllAppActivity.AppItem, sized from
 * the parent's width and the span count when a holder is created. A tile's selected flag is set
 * from selectedPosition on a full bind, or from integer payloads. When a tile gains focus it
 * grows, and it shrinks back when focus leaves. A click launches an intent taken from the hosting
 * activity's appList, which is reached through the click listener.
 */
package app.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.AllAppActivity;

import app.task.AllAppListener;
import app.text.TextHelper;

import java.util.List;

public class AppPackageAdapter extends RecyclerView.Adapter<AppPackageAdapter.AppViewHolder> {
    public final List<AllAppActivity.AppItem> apps;
    public OnAppClickListener clickListener;

    /**
     * Number of tiles per row. It is read only when a holder is created, so changing it later does
     * not resize holders that already exist.
     */
    public int spanCount = 8;
    public final boolean square;

    /**
     * -1 means no selection, since adapter positions start at 0.
     */
    public int selectedPosition = -1;

    public AppPackageAdapter(List<AllAppActivity.AppItem> apps, boolean square) {
        this.apps = apps;
        this.square = square;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated view must already carry layout params, because their width and height are
        // overwritten below.
        AppViewHolder viewHolder = new AppViewHolder(TextHelper.inflateView(parent, R.layout.layout_item_package, parent, false));
        ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
        // Integer division of the parent width, e.g. 1920 px over 8 spans gives 240 px. A parent
        // that has not been laid out yet gives 0.
        int width = parent.getWidth() / spanCount;
        params.width = width;
        // Square tiles use the width as their height; otherwise each tile takes the parent's full
        // height.
        if (square) {
            params.height = width;
        } else {
            params.height = parent.getHeight();
        }
        viewHolder.itemView.setLayoutParams(params);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder viewHolder, int position, List payloads) {

        // Empty payloads mean a full rebind. Otherwise every payload is applied in order, so the
        // last one wins: 0 selects the tile, 1 deselects it, and other values are ignored. Only
        // the first element is type-checked, so every element must be an Integer.
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else if (payloads.get(0) instanceof Integer) {
            for (int payload : (List<Integer>) payloads) {
                switch (payload) {
                    case 0:
                        viewHolder.root.setSelected(true);
                        break;
                    case 1:
                        viewHolder.root.setSelected(false);
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(AppViewHolder viewHolder, int position) {
        AllAppActivity.AppItem item = apps.get(position);
        viewHolder.nameText.setText(item.label);
        viewHolder.icon.setImageDrawable(item.icon);
        viewHolder.root.setSelected(selectedPosition == position);
    }

    public interface OnAppClickListener {
        void onAppClick(String packageName);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public ViewGroup root;
        public ImageView icon;
        public TextView nameText;

        public AppViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            root.setOnClickListener(this);
            root.setFocusable(true);
            root.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                int position = getAdapterPosition();
                // The listener must be an AllAppListener. The launched intent is read from its
                // activity's appList at this adapter position.
                AllAppActivity activity = ((AllAppListener) clickListener).activity;
                activity.startActivity(activity.appList.get(position).intent);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Selection follows focus. Gaining focus scales the tile to 110% with an overshoot
            // over 200 ms; losing focus returns it to normal size with the default duration.
            root.setSelected(hasFocus);
            if (hasFocus) {
                root.animate().scaleX(1.1F).scaleY(1.1F).setInterpolator(new OvershootInterpolator()).setDuration(200).start();
            } else {
                root.animate().scaleX(1F).scaleY(1F).start();
            }
        }
    }
}
