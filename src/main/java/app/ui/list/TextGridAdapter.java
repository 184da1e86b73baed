/*
 * Turns a flat list into rows of columns strings joined by two spaces, with one TextView per row.
 * The row at selectedPosition is marked selected, and payloads can change selection or focus
 * without rebinding the text. Its click and focus handlers are registered but do nothing.
 */
package app.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.text.TextHelper;

import java.util.List;

/**
 * A RecyclerView.Adapter that shows the entries of a list in rows of {@code columns} strings.
 */
public class TextGridAdapter extends RecyclerView.Adapter<TextGridAdapter.TextViewHolder> {
    public final int columns;
    public final List<String> items;
    public int selectedPosition = -1;

    public TextGridAdapter(List<String> items, int columns) {
        this.items = items;
        this.columns = columns;
    }

    @Override
    public int getItemCount() {
        // Integer division drops a trailing partial row, e.g. 7 items in 3 columns give 2 rows and
        // the seventh item is never shown. columns must not be 0.
        return items.size() / columns;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(TextHelper.inflateView(parent, R.layout.layout_item_epg4k, parent, false));
    }

    @Override
    public void onBindViewHolder(TextViewHolder viewHolder, int position, List payloads) {

        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else if (payloads.get(0) instanceof Integer) {
            // Payloads apply in order: 1 selects, 2 deselects and 3 requests focus. Each element
            // must be an Integer.
            for (int payload : (List<Integer>) payloads) {
                switch (payload) {
                    case 1:
                        viewHolder.contentView.setSelected(true);
                        break;
                    case 2:
                        viewHolder.contentView.setSelected(false);
                        break;
                    case 3:
                        viewHolder.contentView.requestFocus();
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(TextViewHolder viewHolder, int position) {
        String content;
        if (columns > 1) {
            StringBuilder builder = new StringBuilder();
            // Row p covers items p*columns through p*columns+columns-1, e.g. row 1 with 3 columns
            // joins items 3, 4 and 5, with no trailing spaces.
            for (int i = 0; i < columns - 1; ++i) {
                builder.append(items.get(position * columns + i));
                builder.append("  ");
            }
            builder.append(items.get(position * columns + columns - 1));
            content = builder.toString();
        } else {
            content = items.get(position);
        }
        viewHolder.contentView.setText(content);
        viewHolder.contentView.setSelected(selectedPosition == position);
    }

    public class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public TextView contentView;

        public TextViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.tv_content);
            contentView.setOnClickListener(this);
            contentView.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    }
}
