/*
 * Binds router entries into a RecyclerView list in which each row shows a room id plus
 * completeness and transmission progress, and one row can carry a selected mark. Clicking a row
 * asks DualClient to switch to that router. On success the previous row's mark is cleared and the
 * new one is set through partial-update payloads instead of full rebinds. Focused rows grow
 * slightly.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.task.RouterSelectionHandler;
import app.text.TextHelper;

import com.common.ui.SegmentProgressBarView;
import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.RouterListActivity;

import dnet.DualClient;

import java.util.List;

public class RouterAdapter extends RecyclerView.Adapter<RouterAdapter.RouterViewHolder> {

    public final List<RouterListActivity.RouterEntry> routers;
    public RouterSelectListener listener;
    /**
     * Position of the marked row, or -1 for none. Full binds read it, so it must stay in step with
     * the activity's selectedIndex, which onClick also updates.
     */
    public int selectedPosition = -1;

    public RouterAdapter(List<RouterListActivity.RouterEntry> routers) {
        this.routers = routers;
    }

    @Override
    public int getItemCount() {
        return routers.size();
    }

    @Override
    public void onBindViewHolder(RouterViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                // Payload 0 marks the item as selected, 1 clears the mark
                for (int action : (List<Integer>) (List<?>) payloads) {
                    if (action == 0) {
                        holder.setSelectedState(true);
                    } else if (action == 1) {
                        holder.setSelectedState(false);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RouterViewHolder holder, int position) {
        Context context = holder.roomText.getContext();
        RouterListActivity.RouterEntry entry = routers.get(position);
        holder.roomText.setText(String.format(context.getString(R.string.txt_router_room), entry.roomId));
        holder.completenessText.setText(String.format(context.getString(R.string.txt_router_completeness), entry.completeness));
        holder.completenessBar.setProgress(entry.completeness);
        holder.transmissionText.setText(String.format(context.getString(R.string.txt_router_transmission), entry.transmission));
        holder.transmissionBar.setProgress(entry.transmission);
        holder.setSelectedState(selectedPosition == position);
    }

    @Override
    public RouterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RouterViewHolder(TextHelper.inflateView(parent, R.layout.layout_item_router, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class RouterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public TextView roomText;
        public TextView completenessText;
        public SegmentProgressBarView completenessBar;
        public TextView transmissionText;
        public SegmentProgressBarView transmissionBar;
        public ImageView selectedIcon;
        public ViewGroup rootView;

        public RouterViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            roomText = itemView.findViewById(R.id.tv_room);
            completenessText = itemView.findViewById(R.id.tv_completeness);
            completenessBar = itemView.findViewById(R.id.pb_completeness);
            transmissionText = itemView.findViewById(R.id.tv_transmission);
            transmissionBar = itemView.findViewById(R.id.pb_transmission);
            selectedIcon = itemView.findViewById(R.id.iv_selected);

            // Click and focus are handled on the root view, and making it focusable lets key
            // navigation reach each row.
            rootView.setOnClickListener(RouterViewHolder.this);
            rootView.setFocusable(true);
            rootView.setOnFocusChangeListener(RouterViewHolder.this);
        }

        /**
         * Sets the root's selected state and shows or hides the icon. INVISIBLE keeps the icon's
         * space, so the row does not shift.
         */
        public void setSelectedState(boolean isSelected) {
            rootView.setSelected(isSelected);
            selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The listener is cast to RouterSelectionHandler to reach its activity, so any other
            // RouterSelectListener throws ClassCastException. The entry is read from the
            // activity's own routers list at the clicked position.
            if (listener != null) {
                int currentPos = getAdapterPosition();
                RouterSelectionHandler handler = (RouterSelectionHandler) listener;
                RouterListActivity activity = handler.activity;
                RouterListActivity.RouterEntry entry = activity.routers.get(currentPos);
                // Only a return value of 1 from setRouter counts as success. Anything else leaves
                // the current selection unchanged but still shows the failure toast.
                boolean success = DualClient.setRouter(entry.roomId, entry.address) == 1;
                if (success) {
                    // The old row is cleared with payload 1 before the new one gets payload 0, so
                    // only the new row stays marked. With no previous selection (-1), only the new
                    // row is notified.
                    if (activity.selectedIndex != -1) {
                        activity.adapter.notifyItemChanged(activity.selectedIndex, 1);
                    }
                    activity.selectedIndex = currentPos;
                    selectedPosition = currentPos;
                    activity.adapter.notifyItemChanged(currentPos, 0);
                }
                app.util.AppUtils.showToast(activity, success ? R.string.hint_set_router_success : R.string.hint_set_router_fail);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus scales the row to 110% with an overshoot over 200 ms. Losing focus
            // animates back to normal size without setting a duration or interpolator.
            ViewPropertyAnimator animator = rootView.animate();
            (hasFocus ? animator.scaleX(1.1f).scaleY(1.1f).setInterpolator(new OvershootInterpolator()).setDuration(200) :
                    animator.scaleX(1f).scaleY(1f)).start();
        }
    }

    /**
     * Marker type with no methods; onClick expects the instance to be a RouterSelectionHandler.
     */
    public interface RouterSelectListener {
    }
}
