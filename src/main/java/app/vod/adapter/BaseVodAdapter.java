/*
 * Holds the state shared by the grid adapters: the item maps, the column and row counts used to
 * size cells, and three optional listeners. It also keeps the selected and focused positions that
 * each bindItem compares before requesting focus. Subclasses set viewTreeObserver when they
 * register a one-time layout listener, and that listener records a cell's measured height in
 * itemHeight.
 */
package app.vod.adapter;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

public abstract class BaseVodAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    public final List<Map<String, String>> items;
    public final int columns;
    public final int rows;
    public OnItemClickListener itemClickListener;
    public OnItemFocusListener itemFocusListener;
    public OnItemLongClickListener itemLongClickListener;
    public int selectedPosition = -1;
    public ViewTreeObserver viewTreeObserver;
    public int itemHeight;
    public int focusedPosition = -1;

    public BaseVodAdapter(List<Map<String, String>> items, int columns, int rows) {
        this.items = items;
        this.columns = columns;
        this.rows = rows;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemFocusListener {
        void onItemFocusChange(int position, boolean hasFocus);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
