/*
 * Lists songs as rows showing a number, title, remark, description and singer, read from string
 * maps that may use either of two key names per field. When showSongNumber is set, each bound row
 * is highlighted if SongState.dbHelper reports its song number as in the playlist. Integer
 * payloads can switch that highlight or move focus without a rebind. Clicks and long clicks are
 * forwarded as adapter positions to the registered listeners.
 */
package app.mtv.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.text.TextHelper;
import app.songdata.SongState;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SongAdapter extends RecyclerView.Adapter {
    public final List<Map<String, String>> items;
    public final boolean showSongNumber;
    public OnSongClickListener clickListener;
    public OnSongLongClickListener longClickListener;

    public SongAdapter(List<Map<String, String>> items, boolean showSongNumber) {
        this.items = items;
        this.showSongNumber = showSongNumber;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextHelper.inflateView(parent, R.layout.layout_mtv_item_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SongViewHolder holder = (SongViewHolder) viewHolder;
        bindItem(holder, position);
    }

    public void bindItem(SongViewHolder holder, int position) {
        Map<String, String> entry = items.get(position);
        // The shown number is 1-based, so position 0 shows "1"; Locale.ENGLISH keeps the digits
        // ASCII.
        holder.indexView.setText(String.format(Locale.ENGLISH, "%d", position + 1));

        // "title" is preferred over "songname", as "singer" is over "singername" below; if neither
        // key is present, the view keeps its current text.
        if (entry.containsKey("title"))
            holder.titleView.setText(entry.get("title"));
        else if (entry.containsKey("songname"))
            holder.titleView.setText(entry.get("songname"));

        // The remark falls back from "remark" to "languagename" and then to empty text.
        if (entry.containsKey("remark"))
            holder.remarkView.setText(entry.get("remark"));
        else if (entry.containsKey("languagename"))
            holder.remarkView.setText(entry.get("languagename"));
        else
            holder.remarkView.setText("");

        if (entry.containsKey("description"))
            holder.descriptionView.setText(entry.get("description"));
        else
            holder.descriptionView.setText("");

        if (entry.containsKey("singer"))
            holder.singerView.setText(entry.get("singer"));
        else if (entry.containsKey("singername"))
            holder.singerView.setText(entry.get("singername"));

        // The highlight is set here only when showSongNumber is true, and the lookup uses the
        // map's "songnumber" value.
        if (showSongNumber) {
            String songNumber = entry.get("songnumber");
            holder.highlight(SongState.dbHelper.isInPlaylist(songNumber));
        }
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        SongViewHolder holder = (SongViewHolder) viewHolder;
        // Only the first payload is read. 1 and 2 turn the highlight on and off, and 3 focuses the
        // row; other values and non-Integer payloads do nothing.
        if (payloads.isEmpty())
            bindItem(holder, position);
        else if (payloads.get(0) instanceof Integer)
            switch ((Integer) payloads.get(0)) {
                case 1:
                    holder.highlight(true);
                    break;
                case 2:
                    holder.highlight(false);
                    break;
                case 3:
                    holder.rootView.requestFocus();
                    break;
            }
    }

    public void setOnItemClickListener(OnSongClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnSongLongClickListener clickListener) {
        this.longClickListener = clickListener;
    }

    public interface OnSongLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnSongClickListener {
        void onItemClick(int position);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ViewGroup rootView;
        public TextView indexView, titleView, remarkView, descriptionView, singerView;

        public SongViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            // All three listeners sit on the row's root, which payload 3 also focuses.
            rootView.setOnClickListener(this);
            rootView.setOnFocusChangeListener(this);
            rootView.setOnLongClickListener(this);
            indexView = itemView.findViewById(R.id.tv_index);
            titleView = itemView.findViewById(R.id.tv_title);
            remarkView = itemView.findViewById(R.id.tv_remark);
            descriptionView = itemView.findViewById(R.id.tv_description);
            singerView = itemView.findViewById(R.id.tv_singer);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the holder's
            // position is pending, and that value is passed on as is.
            if (clickListener != null)
                clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }

        @Override
        public boolean onLongClick(View v) {
            // Long clicks are forwarded the same way and always consumed, so no click follows,
            // even when no listener is set.
            if (longClickListener != null)
                longClickListener.onItemLongClick(getAdapterPosition());
            return true;
        }

        /**
         * Marks the row selected and turns its title yellow, or clears both back to unselected
         * white.
         */
        public void highlight(boolean selected) {
            rootView.setSelected(selected);
            titleView.setTextColor(selected ? Color.YELLOW : Color.WHITE);
        }
    }
}
