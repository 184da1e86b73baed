/*
 * Lists text entries in rows of a fixed column count for BackplayActivity. Focus changes record
 * the row in the activity's focusZone. A click uses that row to find the program's start time and
 * opens TimeShiftPlayActivity with the channel, the date, that day's program list and the start
 * second. Selection and focus can also be driven by integer payloads.
 */
package app.ui.list;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.FilmBrief;
import app.task.BackplayListener;
import app.task.BackplayListener2;
import app.text.TextHelper;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.BackplayActivity;
import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextViewHolder> {
    /**
     * Number of list entries that make up one row. It must be nonzero, since getItemCount divides
     * by it.
     */
    public final int columns;
    public final List<String> items;
    public OnItemClickListener clickListener;
    public OnItemFocusListener focusListener;
    public int selectedPosition = -1;

    public TextAdapter(List<String> items, int columns) {
        this.items = items;
        this.columns = columns;
    }

    @Override
    public int getItemCount() {
        // Integer division counts whole rows only: 9 items with 3 columns give 3 rows, and a 10th
        // item is not shown.
        return items.size() / columns;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                // Payloads: 1 selects, 2 deselects, 3 requests focus
                for (int action : (List<Integer>) (List<?>) payloads) {
                    if (action == 1) {
                        holder.contentView.setSelected(true);
                    } else if (action == 2) {
                        holder.contentView.setSelected(false);
                    } else if (action == 3) {
                        holder.contentView.requestFocus();
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        throw null;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(TextHelper.inflateView(parent, R.layout.layout_item_text, parent, false));
    }

    public class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public TextView contentView;

        public TextViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            contentView.setOnClickListener(TextViewHolder.this);
            contentView.setOnFocusChangeListener(TextViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                int position = getAdapterPosition();
                // Both listeners are cast to concrete Backplay listener classes to reach the
                // activity, so other implementations of these interfaces throw ClassCastException.
                BackplayListener2 listener = (BackplayListener2) clickListener;
                BackplayActivity activity = listener.activity;
                // focusZone is set to the clicked row before it is used below to pick that row's
                // entries.
                activity.focusZone = position;
                Intent intent = new Intent(activity, TimeShiftPlayActivity.class);
                intent.putExtra("TYPE", 1);
                intent.putExtra("CHANNEL", activity.channel);
                String date = activity.dates.get(activity.selectedDate);
                intent.putExtra("DATE", date);
                HashMap<String, ArrayList<String>> guide = new HashMap<>();
                // Only the selected date's list is passed, wrapped in FilmBrief. The cast requires
                // currentPrograms to be an ArrayList.
                guide.put(date, (ArrayList<String>) activity.currentPrograms);
                intent.putExtra("MAP_PLAYBACK", new FilmBrief(guide));
                try {
                    // Programs are stored in groups of three entries, the first starting with the HH:mm start time
                    long startTime = AppConfig.dateTimeFormat.parse(date + activity.currentPrograms.get(activity.focusZone * 3).substring(0, 5)).getTime() / 1000L;
                    intent.putExtra("CURRENT_SECOND", startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                activity.startActivity(intent);
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (focusListener != null) {
                int position = getAdapterPosition();
                BackplayListener listener = (BackplayListener) focusListener;
                BackplayActivity activity = listener.activity;

                // Only a focus gain updates focusZone, so it keeps the last focused row after
                // focus leaves the list.
                if (hasFocus) {
                    activity.focusZone = position;
                }
            }
        }
    }

    public interface OnItemClickListener {
    }

    public interface OnItemFocusListener {
    }
}
