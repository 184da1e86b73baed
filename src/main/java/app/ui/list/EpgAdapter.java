/*
 * Lists the entries of a channel group, each with a 1-based index, the video name with a cached
 * logo, and the current and next programme from the EPG cache. Rows are marked through their
 * selected flag, from selectedPosition on a full bind or from integer payloads. The selected row
 * also requests focus unless it is already the focused position. A click gives the time-shift
 * activity the row's position and a copy of its EPG channel list so it can switch channel, and
 * focus changes are reported to the same kind of activity.
 */
package app.ui.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

import com.zalvolio.iptvgo.coredata.Channel;
import app.data.EpgCache;
import app.data.ProgramGuide;
import app.task.TimeShiftCallback;
import app.task.TimeShiftListener;
import app.text.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A RecyclerView.Adapter for display epg list of channel.
 */
public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgViewHolder> {
    public final List<Channel> programs;
    public OnEpgClickListener clickListener;
    public OnEpgFocusListener focusListener;

    /**
     * The last row that gained focus while itemHeight was nonzero; getFocusOffset measures from
     * it.
     */
    public View focusedView;
    public ViewTreeObserver observer;

    /**
     * Set by EpgLayoutListener after the first layout. ratio is the list height divided by the row
     * height.
     */
    public float ratio;
    public int itemHeight;

    public int selectedPosition = -1;
    public int focusedPosition = -1;

    public EpgAdapter(List<Channel> programs) {
        this.programs = programs;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EpgViewHolder viewHolder = new EpgViewHolder(TextHelper.inflateView(parent, R.layout.layout_item_epg, parent, false));
        // Only the first holder registers an EpgLayoutListener, so the heights are measured once.
        if (observer == null) {
            observer = viewHolder.itemView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new EpgLayoutListener(this, viewHolder, parent));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EpgViewHolder viewHolder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else if (payloads.get(0) instanceof Integer) {
            // Each payload is applied in order: 1 selects, 2 deselects and 3 requests focus, while
            // other values are ignored. Every element must be an Integer, since only the first is
            // checked.
            for (int payload : (List<Integer>) payloads) {
                switch (payload) {
                    case 1:
                        viewHolder.root.setSelected(true);
                        break;
                    case 2:
                        viewHolder.root.setSelected(false);
                        break;
                    case 3:
                        viewHolder.root.requestFocus();
                        break;
                }
            }
        }
    }

    public float getFocusOffset() {
        if (focusedView != null) {
            // Gives the offset in row heights, e.g. y 240 px over 80 px rows gives 3.0; it returns
            // 0 before any row has been recorded.
            return focusedView.getY() / itemHeight;
        }
        return 0F;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public void onBindViewHolder(EpgViewHolder viewHolder, int position) {
        Channel info = programs.get(position);
        viewHolder.indexText.setText(String.format(Locale.ENGLISH, "%d", info.index + 1));
        viewHolder.nameText.setText(info.videoName);
        // The logo is looked up by the channel's bitrate and the guide by its epg value.
        // setCompoundDrawables uses the drawable's own bounds, and a null logo shows no icon.
        Drawable icon = EpgCache.logoCache.get(info.bitrate);
        viewHolder.nameText.setCompoundDrawables(icon, null, null, null);
        ProgramGuide guide = EpgCache.programGuide.get(info.epg);
        if (guide != null) {
            if (guide.firstTime != null && guide.firstTitle != null) {
                // substring(11) drops the first 11 characters of the start time and throws if the
                // string is shorter. A time and title are shown only when both are present;
                // otherwise the no-EPG text is shown.
                viewHolder.currentText.setText(String.format("%s %s", guide.firstTime.substring(11), guide.firstTitle));
            } else {
                viewHolder.currentText.setText(R.string.txt_no_epg);
            }
            if (guide.secondTime != null && guide.secondTitle != null) {
                viewHolder.nextText.setText(String.format("%s %s", guide.secondTime.substring(11), guide.secondTitle));
            } else {
                viewHolder.nextText.setText(R.string.txt_no_epg);
            }
        } else {
            viewHolder.currentText.setText(R.string.txt_no_epg);
            viewHolder.nextText.setText(R.string.txt_no_epg);
        }
        // A selected row that is not already the focused position takes focus during binding. Its
        // selected flag is then set to match selectedPosition in every case.
        if (selectedPosition == position && focusedPosition != position) {
            viewHolder.root.requestFocus();
        }
        viewHolder.root.setSelected(selectedPosition == position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setFocusedPosition(int selectedPosition) {
        this.focusedPosition = selectedPosition;
    }

    public void setClickListener(OnEpgClickListener listener) {
        clickListener = listener;
    }

    public void setFocusListener(OnEpgFocusListener listener) {
        this.focusListener = listener;
    }

    public interface OnEpgClickListener {

    }

    public interface OnEpgFocusListener {

    }

    public class EpgViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {
        public ViewGroup root;
        public TextView indexText;
        public TextView nameText;
        public TextView currentText;
        public TextView nextText;

        public EpgViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);

            indexText = itemView.findViewById(R.id.tv_index);
            nameText = itemView.findViewById(R.id.tv_name);
            currentText = itemView.findViewById(R.id.tv_program0);
            nextText = itemView.findViewById(R.id.tv_program1);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                int position = getAdapterPosition();
                TimeShiftPlayActivity activity = ((TimeShiftCallback) clickListener).activity;
                // The focus index is saved from the current sort index before the channel list and
                // index are replaced. The channel is switched only after that, and the control
                // panel is hidden last.
                activity.epgFocusIndex = activity.selectedSortIndex;
                // a copy: epgChannels is refilled by each group tab browsed afterwards
                activity.currentChannels = new ArrayList<>(activity.epgChannels);
                activity.currentIndex = position;
                activity.switchChannel(position, true);
                activity.showControlPanel(false);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            root.setSelected(hasFocus);
            if (hasFocus && itemHeight != 0) {
                focusedView = itemView;
            }
            // The listener must be a TimeShiftListener; its activity receives the position and the
            // focus state.
            if (focusListener != null) {
                ((TimeShiftListener) focusListener).activity.onSortSelected(getAdapterPosition(), hasFocus);
            }
        }
    }
}
