/*
 * Lays out film cells in a card layout or in a plain landscape or portrait layout chosen by
 * orientation. Each bind loads a poster from the files directory or starts a download whose
 * handler message carries what 2, the position and the picture name. It also sets the title, a
 * remark or tag badge and, optionally, the "type" label. Payloads toggle the root's selected state
 * or request focus, focus scales the inner view, and clicks, focus changes and long presses go by
 * adapter position to the BaseVodAdapter listeners.
 */
package app.vod.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.net.download.Downloader;
import app.storage.AppConfig;
import com.bumptech.glide.Glide;
import com.zalvolio.iptvgo.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class FilmAdapter extends BaseVodAdapter<FilmAdapter.FilmViewHolder> {

    /**
     * True picks the card layout and a height derived from width; otherwise height is a share of
     * the parent's height.
     */
    public final boolean cardStyle;
    /**
     * When false, the type label is hidden but keeps its space.
     */
    public final boolean showType;
    public final int orientation;
    public final Handler handler;

    public FilmAdapter(List<Map<String, String>> items, int orientation, int columns, int rows, boolean cardStyle, boolean showType, Handler handler) {
        super(items, columns, rows);
        this.orientation = orientation;
        this.cardStyle = cardStyle;
        this.showType = showType;
        this.handler = handler;
    }

    @NonNull
    @Override
    public FilmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (cardStyle) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vod_item_film, parent, false);
        } else if (orientation == RecyclerView.HORIZONTAL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vod_item_film_landscape, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vod_item_film_portrait, parent, false);
        }

        FilmViewHolder viewHolder = new FilmViewHolder(view);

        if (viewTreeObserver == null) {
            viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new FilmLayoutListener(this, viewHolder));
        }

        // Adjust the view size according to the size of the parent view

        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();

        // E.g. a 1200 px parent with 6 columns gives 200 px wide cells.
        lp.width = parent.getWidth() / columns;

        if (cardStyle) {
            // Cards keep a fixed ratio: height is width times 30/40 when horizontal or 56/40
            // otherwise, so a 200 px card is 150 px or 280 px tall; integer division rounds down.
            int base = (orientation == RecyclerView.HORIZONTAL ? 30 : 56);

            lp.height = lp.width * base / 40;
        } else {
            // Non-card cells split the parent's height evenly, e.g. 900 px over 3 rows gives 300
            // px.
            lp.height = parent.getHeight() / rows;
        }

        viewHolder.itemView.setLayoutParams(lp);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FilmViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(FilmViewHolder viewHolder, int position) {
        Map<String, String> item = items.get(position);
        // Clearing any pending Glide load and the drawable keeps a recycled cell from showing the
        // previous film's poster.
        Glide.with(viewHolder.posterView.getContext()).clear(viewHolder.posterView);
        viewHolder.posterView.setImageDrawable(null);
        if (item.containsKey("pic")) {
            String pictureName = item.get("pic");
            // The picture name is appended directly to vodHost, with no separator added.
            String pictureUrl = new StringBuilder().append(AppConfig.vodHost).append(pictureName).toString();
            File pictureDir = viewHolder.posterView.getContext().getFilesDir();
            File pictureFile = new File(pictureDir, pictureName);
            // A name that resolves outside the files directory is skipped entirely: nothing is
            // loaded and nothing is downloaded.
            if (isWithinDir(pictureDir, pictureFile)) {
                if (pictureFile.exists()) {
                    Glide.with(viewHolder.posterView.getContext()).load(pictureFile).into(viewHolder.posterView);
                } else {
                    // Download the picture; the handler gets the message when done
                    Message msg = handler.obtainMessage(2, position, 0, pictureName);
                    // The poster is not set here; it appears on a later bind, once the file
                    // exists.
                    Downloader.download(pictureUrl, pictureFile, handler, msg);
                }
            }
        }

        viewHolder.titleView.setText(item.get("title"));

        String remark = "remark";

        // "remark" takes precedence over "tag". A value that is empty after trimming, or equals
        // "null" in any case, hides the badge: " NULL " hides it and " HD " shows "HD".
        if (item.containsKey(remark) || item.containsKey("tag")) {
            String s = item.get(item.containsKey(remark) ? remark : "tag").trim();
            if (s.isEmpty() || "null".equalsIgnoreCase(s)) {
                viewHolder.remarkView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.remarkView.setText(s);
                viewHolder.remarkView.setVisibility(View.VISIBLE);
            }
        } else {
            // With neither key present, the badge is hidden but still takes its space.
            viewHolder.remarkView.setVisibility(View.INVISIBLE);
        }

        if (showType) {
            viewHolder.typeView.setText(item.get("type"));
            viewHolder.typeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.typeView.setVisibility(View.INVISIBLE);
        }

        // Only the selected cell that is not already focused requests focus during a bind.
        if (selectedPosition == position && focusedPosition != position) {
            viewHolder.root.requestFocus();
        }
    }

    /**
     * Canonical paths resolve ".." and links, and the trailing separator stops a sibling directory
     * with a longer name from matching. An IOException counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FilmViewHolder holder, int position, @NonNull List payloads) {
        FilmViewHolder viewHolder = (FilmViewHolder) holder;

        // Empty payloads rebind fully; otherwise every integer payload is applied in order, so the
        // last one wins.
        if (payloads.isEmpty()) {
            bindItem(viewHolder, position);
        } else {
            Object object = payloads.get(0);
            if (object instanceof Integer) {
                List<Integer> list = payloads;
                for (Integer value : list) {
                    // 1: select, 2: deselect, 3: request focus
                    switch (value) {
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
    }

    /**
     * The root handles clicks, focus and long presses and carries the selected state; the sub root
     * is only scaled.
     */
    public class FilmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

        public ViewGroup root;
        public ViewGroup subRoot;
        public ImageView posterView;
        public TextView titleView;
        public TextView remarkView;
        public TextView typeView;

        public FilmViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);

            subRoot = itemView.findViewById(R.id.sub_root);
            posterView = itemView.findViewById(R.id.iv_poster);
            titleView = itemView.findViewById(R.id.tv_title);
            remarkView = (TextView) itemView.findViewById(R.id.tv_remark);
            typeView = itemView.findViewById(R.id.tv_type);

            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);
            root.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            // Focus drives the selected state, so a cell selected by payload 1 loses it when focus
            // leaves.
            root.setSelected(b);

            if (b) {
                if (itemHeight != 0) {
                }
            }
            ViewPropertyAnimator animate = subRoot.animate();

            {
                // Focus grows the inner view to 1.04 with an overshoot over 400 ms; leaving focus
                // returns it to 1.
                if (b) {
                    animate
                            .scaleX(1.04f)
                            .scaleY(1.04f)
                            .setInterpolator(new OvershootInterpolator())
                            .setDuration(400)
                    ;
                } else {
                    animate
                            .scaleX(1f)
                            .scaleY(1f)
                    ;
                }

                animate.start();
            }

            // getAdapterPosition may be -1 (NO_POSITION) during removal, and that value is passed
            // on as is.
            if (itemFocusListener != null) {
                itemFocusListener.onItemFocusChange(getAdapterPosition(), b);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(getAdapterPosition());
            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
