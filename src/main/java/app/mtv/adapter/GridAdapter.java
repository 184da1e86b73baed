/*
 * Base for grid adapters over lists of string maps. It holds the grid's row and column counts,
 * which subclasses divide the parent's size by, plus the focus, selection and listener state that
 * view holders read.
 */
package app.mtv.adapter;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

public abstract class GridAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    public final List<Map<String, String>> items;
    public final int rows;
    public final int columns;
    /**
     * Height in pixels of the first laid-out item, written once by a global layout listener; it
     * stays 0 until then.
     */
    public int itemHeight;
    public ViewTreeObserver layoutObserver;
    public int selectedPosition = -1;
    public int lastFocused = -1;
    public OnItemFocusListener focusListener;
    public OnItemClickListener itemClickListener;

    public GridAdapter(List<Map<String, String>> items, int columns, int rows) {
        this.items = items;
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemFocusListener {
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
