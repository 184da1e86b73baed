/*
 * Binds a list of SearchItem results to RecyclerView cards, each half the list's height, showing
 * title, actor, release date, genre and a poster read from the app's files directory. A poster not
 * yet on disk is handed to Downloader together with the adapter's Handler and a prepared message
 * holding the row position, so the owner of that Handler can rebind the row later. Selection and
 * focus changes arrive as integer payloads through notifyItemChanged and are applied without a
 * full rebind. Clicks and focus changes on each card's root view go back to the registered
 * listeners by layout position.
 */
package com.prinolix.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.net.download.Downloader;
import app.model2.SearchItem;
import com.zalvolio.iptvgo.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    /**
     * Message what-code for the message prepared in onBindViewHolder; its obj is the row position
     * boxed as an Integer.
     */
    public static final int MSG_IMAGE_DOWNLOADED = 0x01;
    private final List<SearchItem> searchResults;
    private final Handler handler;
    private OnItemClickListener itemClickListener;
    private OnItemFocusChangedListener itemFocusChangedListener;
    /**
     * Both positions start at -1 for no row; the adapter only stores and returns them, and no
     * binding code reads them.
     */
    private int currentPosition = -1;
    private int focusPosition = -1;

    public SearchResultAdapter(List<SearchItem> searchResults, Handler handler) {
        this.searchResults = searchResults;
        this.handler = handler;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_vod_search_result, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // Each card is half the parent's current height, so two rows fill the visible list: a 720
        // px tall list gives 360 px cards. If the parent has not been laid out yet, its height is
        // 0 and so is the card's.
        layoutParams.height = parent.getHeight() / 2;
        viewHolder.itemView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SearchItem info = searchResults.get(position);
        holder.m_tvTitle.setText(info.getName());
        holder.m_tvActor.setText(info.getActor());
        holder.m_tvReleaseDate.setText(info.getReleasedate());
        holder.m_tvGenre.setText(info.getVType());
        // The poster file lives under the app's private files directory, named by the item's local
        // image name.
        File filesDir = holder.m_ivPoster.getContext().getFilesDir();
        File img = new File(filesDir, info.getLocalImg());
        // The text is already set before this check, so a rejected name only skips the poster: a
        // name such as ../x that resolves outside the files directory leaves the image view
        // untouched and starts no download.
        if (!isInsideDir(filesDir, img)) {
            return;
        }
        if (img.exists()) {
            Glide.with(holder.m_ivPoster.getContext()).load(img).into(holder.m_ivPoster);
        } else {
            // Nothing is drawn for this row now; the download target is the same file, so a later
            // bind of this row finds it and loads it through Glide.
            Downloader.download(info.getImg(), img, handler, handler.obtainMessage(MSG_IMAGE_DOWNLOADED, position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView passes an empty list for a full rebind; otherwise the list holds every
        // payload merged for this row since its last bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload's type is checked before the whole list is read as Integers;
            // the values 1, 2 and 3 match the PAYLOAD_UPDATE constants below, and any other number
            // is ignored.
            if (payloads.get(0) instanceof Integer) {
                for (int i : (List<Integer>) (List) payloads) {
                    switch (i) {
                        case 1:
                            holder.select(true);
                            break;
                        case 2:
                            holder.select(false);
                            break;
                        case 3:
                            // Focus goes to the root view, which carries the focus listener, so a
                            // focus change made here is also reported to
                            // OnItemFocusChangedListener.
                            holder.root.requestFocus();
                            break;
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve .. segments and symbolic links. The trailing separator keeps
            // a sibling directory such as files2 from matching the prefix files. A path that
            // cannot be resolved counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemFocusChangedListener(OnItemFocusChangedListener listener) {
        itemFocusChangedListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    public void setFocusPosition(int focusPosition) {
        this.focusPosition = focusPosition;
    }

    /**
     * Payload values for notifyItemChanged(position, payload), read by the payload overload of
     * onBindViewHolder.
     */
    public static final int PAYLOAD_UPDATE_GET_SELECT = 1;
    public static final int PAYLOAD_UPDATE_LOSE_SELECT = 2;
    public static final int PAYLOAD_UPDATE_GET_FOCUS = 3;

    /**
     * 点击接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 选中未点击接口
     */
    public interface OnItemFocusChangedListener {
        void onItemFocusChanged(int position, boolean hasFocus);
    }

    /**
     * An inner, not static, class, so its handlers read the adapter's current listener fields at
     * event time; a listener set after holders exist still receives events.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        ViewGroup root;
        TextView m_tvTitle;
        TextView m_tvActor;
        TextView m_tvReleaseDate;
        TextView m_tvGenre;
        ImageView m_ivPoster;

        public ViewHolder(View itemView) {
            super(itemView);
            // The click and focus listeners go on the root view, so the root's bounds and
            // focusability decide which touches and key moves report events.
            root = (ViewGroup) itemView.findViewById(R.id.root);
            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);
            m_tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            m_tvActor = (TextView) itemView.findViewById(R.id.tv_actor);
            m_tvReleaseDate = (TextView) itemView.findViewById(R.id.tv_releasedate);
            m_tvGenre = (TextView) itemView.findViewById(R.id.tv_genre);
            m_ivPoster = (ImageView) itemView.findViewById(R.id.iv_poster);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position comes from getLayoutPosition, the row as currently drawn, and
                // nothing is reported while no listener is set.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (itemFocusChangedListener != null) {
                itemFocusChangedListener.onItemFocusChanged(getLayoutPosition(), hasFocus);
            }
        }

        public void select(boolean select) {
            // Sets the selected state on the root view, which state-list drawables in the layout
            // can react to.
            root.setSelected(select);
        }
    }
}
