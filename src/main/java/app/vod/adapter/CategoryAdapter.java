/*
 * Shows category names, taken from each item's "type" value, as a list and marks one as selected
 * in bold light yellow. Rows are refreshed either by a full bind or by small integer payloads that
 * toggle the highlight or request focus. A click on a different category reaches the owning
 * VodCategoryActivity through the click listener and moves the highlight with payloads. It then
 * clears the activity's "all" tab, resets paging to page 1 and submits a CategoryParseTask for the
 * new category's link on the activity's executor.
 */
package app.vod.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.ui.CategoryPageCallback;
import app.vod.ui.CategoryParseTask;
import com.zalvetor.activity.VodCategoryActivity;
import com.zalvolio.iptvgo.R;

import java.util.List;
import java.util.Map;

public class CategoryAdapter extends RecyclerView.Adapter {

    public final List<Map<String, String>> items;
    public CategoryClickListener clickListener;
    /**
     * Index of the highlighted category, or -1 for none; a full bind highlights only the row whose
     * position equals it.
     */
    public int selectedPosition = -1;

    public CategoryAdapter(List<Map<String, String>> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vod_item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        bindItem(viewHolder, position);
    }

    public void bindItem(CategoryViewHolder viewHolder, int position) {
        Map<String, String> item = items.get(position);

        viewHolder.title.setText(item.get("type"));

        viewHolder.updateSelection(selectedPosition == position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        // An empty payload list means a full bind. Otherwise only the first payload is read, so
        // when several changes were merged for one row the later ones are ignored.
        if (payloads.isEmpty()) {
            bindItem(viewHolder, position);
        } else {
            Object o = payloads.get(0);
            // A first payload that is not an Integer leaves the row untouched.
            if (o instanceof Integer) {
                int value = (int) o;
                // 1: select, 2: deselect, 3: request focus
                switch (value) {
                    case 1:
                        viewHolder.updateSelection(true);
                        break;

                    case 2:
                        viewHolder.updateSelection(false);
                        break;

                    case 3:
                        viewHolder.root.requestFocus();
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Declares no methods; onClick reaches the activity by casting the listener to
     * CategoryPageCallback, so any listener set here must be of that type.
     */
    public interface CategoryClickListener {
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public ViewGroup root;
        public TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);

            title = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                int position = getAdapterPosition();
                // The activity's filterIndex, not this adapter's selectedPosition, decides which
                // row is current; clicking the row that is already selected does nothing.
                VodCategoryActivity activity = ((CategoryPageCallback) clickListener).activity;
                int selected = activity.filterIndex;
                if (selected != position) {
                    // Deselect the previous category and highlight the clicked one
                    if (selected != -1) {
                        // A filterIndex of -1 means no category was chosen before, so only the new
                        // row receives payload 1.
                        activity.categoryAdapter.notifyItemChanged(selected, 2);
                    }
                    activity.categoryAdapter.notifyItemChanged(position, 1);
                    activity.filterIndex = position;
                    activity.categoryAdapter.selectedPosition = position;
                    // Picking a category turns off the activity's "all" tab: normal weight, white
                    // text, not selected.
                    activity.allTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    activity.allTab.setTextColor(activity.getResources().getColor(R.color.white));
                    activity.allTab.setSelected(false);
                    // The page cache is emptied and paging restarts at 1 before the first page of
                    // the new category is requested.
                    activity.pageUrls.clear();
                    String link = activity.filterItems.get(activity.filterIndex).get("link");
                    // baseUrl is the link cut before its last slash, e.g. "list/12/1.html" gives
                    // "list/12".
                    activity.baseUrl = link.substring(0, link.lastIndexOf("/"));
                    activity.currentPage = 1;
                    // The task receives page 1, which matches currentPage, and the full link of
                    // the chosen category.
                    activity.executor.submit(new CategoryParseTask(activity, 1, link));
                }
            }
        }

        @Override
        public void onFocusChange(View view, boolean b) {
        }

        /**
         * True gives bold light yellow text and false gives normal white text; full binds and
         * payloads 1 and 2 all go through here.
         */
        public void updateSelection(boolean update) {
            if (update) {
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title.setTextColor(title.getContext().getResources().getColor(R.color.light_yellow));
            } else {
                title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title.setTextColor(title.getContext().getResources().getColor(R.color.white));
            }
        }
    }
}
