/*
 * Lays out square entry tiles, each with a gradient chosen by position, a poster, a title from
 * "type" and a focus indicator. Posters are read from the app's files directory. When a poster
 * file is missing, Downloader fetches it from vodHost and is handed a handler message with what 1,
 * arg1 set to the position and obj set to the picture name. Focus scales the tile and shows the
 * indicator, and clicks, focus changes and long presses are forwarded by adapter position to the
 * listeners held in BaseVodAdapter.
 */
package app.vod.adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class EntryAdapter extends BaseVodAdapter<EntryAdapter.EntryViewHolder> {

    /**
     * Receives the download messages built in bindItem; obtainMessage is called on it, so it must
     * be set whenever an item's poster still has to be downloaded.
     */
    public final Handler handler;

    public EntryAdapter(List<Map<String, String>> items, int columns, Handler handler) {
        // The row count is fixed at 3 for this grid; only the column count comes from the caller.
        super(items, columns, 3);
        this.handler = handler;
    }

    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vod_item_entry, parent, false);
        EntryViewHolder viewHolder = new EntryViewHolder(view);

        // The listener is registered only while viewTreeObserver is null and this block sets it,
        // so only the first holder created reports its height into itemHeight.
        if (viewTreeObserver == null) {
            viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new EntryLayoutListener(this, viewHolder));
        }

        // Adjust the view size according to the size of the parent view

        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();

        // Width is an equal share of the parent and height equals width, e.g. a 1200 px parent
        // with 6 columns gives 200 x 200 tiles; before the parent is measured its width is 0, and
        // so is the tile.
        lp.width = parent.getWidth() / columns;
        lp.height = lp.width;

        viewHolder.itemView.setLayoutParams(lp);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(EntryViewHolder viewHolder, int position) {
        int[] gradients = {R.drawable.shape_bg_gradient_blue,
                R.drawable.shape_bg_gradient_green,
                R.drawable.shape_bg_gradient_cyan,
                R.drawable.shape_bg_gradient_orange,
                R.drawable.shape_bg_gradient_brown,
                R.drawable.shape_bg_gradient_gray,
                R.drawable.shape_bg_gradient_bronze,
                R.drawable.shape_bg_gradient_purple};
        // Colours repeat every eight positions, e.g. position 10 uses index 2, the cyan gradient.
        int index = position % gradients.length;
        viewHolder.colorLayout.setBackgroundResource(gradients[index]);

        Map<String, String> item = items.get(position);

        // Items with no "pic" key, or an empty value, show no poster.
        Glide.with(viewHolder.posterView.getContext()).clear(viewHolder.posterView);
        // Together with the Glide clear above, this blanks a recycled holder so it does not keep
        // the previous item's poster while the new one loads.
        viewHolder.posterView.setImageDrawable(null);
        if (item.containsKey("pic") && !TextUtils.isEmpty(item.get("pic"))) {
            String pictureName = item.get("pic");
            // The URL is vodHost with the picture name appended directly; no separator is
            // inserted.
            String pictureUrl = new StringBuilder().append(AppConfig.vodHost).append(pictureName).toString();
            File pictureDir = viewHolder.posterView.getContext().getFilesDir();
            File pictureFile = new File(pictureDir, pictureName);
            // The canonical path must start with the files directory plus a separator, so a name
            // that resolves outside it, such as "../x", is neither loaded nor downloaded.
            if (isWithinDir(pictureDir, pictureFile)) {
                if (pictureFile.exists()) {
                    Glide.with(viewHolder.posterView.getContext()).load(pictureFile).into(viewHolder.posterView);
                } else {
                    // Download the picture; the handler gets the message when done
                    Message msg = handler.obtainMessage(1, position, 0, pictureName);
                    // Nothing is put into the view here; the poster shows on a later bind, once
                    // the file exists.
                    Downloader.download(pictureUrl, pictureFile, handler, msg);
                }
            }
        }

        viewHolder.titleView.setText(item.get("type"));

        // Focus is requested only for the selected tile that is not already the focused one, so
        // rebinding the focused tile does not request focus again.
        if (selectedPosition == position && focusedPosition != position) {
            viewHolder.root.requestFocus();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison, and the trailing
     * separator stops a sibling such as "files2" from matching "files". An IOException counts as
     * outside, so no poster is used.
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
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position, @NonNull List payloads) {
        EntryViewHolder viewHolder = (EntryViewHolder) holder;

        // Empty payloads mean a full rebind; otherwise every payload is applied in order, so
        // merged changes end in the state of the last one.
        if (payloads.isEmpty()) {
            bindItem(viewHolder, position);
        } else {
            Object object = payloads.get(0);
            // If the first payload is not an Integer, the tile is left unchanged.
            if (object instanceof Integer) {
                List<Integer> list = payloads;
                for (Integer value : list) {
                    // 1: show indicator, 2: hide indicator, 3: request focus
                    switch (value) {
                        case 1:
                            viewHolder.updateIndicator(true);
                            break;

                        case 2:
                            viewHolder.updateIndicator(false);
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
     * The sub root takes clicks, focus and long presses, while the root is only the target of
     * focus requests from payload 3 and from bindItem.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

        public ViewGroup root;
        public ViewGroup subRoot;
        public ViewGroup colorLayout;
        public ViewGroup indicatorLayout;
        public ImageView posterView;
        public TextView titleView;

        public EntryViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);

            subRoot = itemView.findViewById(R.id.sub_root);
            colorLayout = itemView.findViewById(R.id.vg_color);
            indicatorLayout = itemView.findViewById(R.id.indicator);
            posterView = itemView.findViewById(R.id.iv_poster);
            titleView = itemView.findViewById(R.id.tv_title);

            subRoot.setOnClickListener(this);
            subRoot.setOnFocusChangeListener(this);
            subRoot.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            // Gaining focus shows the indicator and grows the tile to 1.06 with an overshoot over
            // 400 ms; losing focus hides the indicator and scales the tile back to 1.
            updateIndicator(b);

            if (b) {
                if (itemHeight != 0) {
                }
            }
            ViewPropertyAnimator animate = subRoot.animate();

            {
                if (b) {
                    animate
                            .scaleX(1.06f)
                            .scaleY(1.06f)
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

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and that value is passed on unchanged.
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

        /**
         * When focused, shows the indicator and stretches it to twice its width over 400 ms.
         * Otherwise hides it and collapses its width to zero in 2 ms. Used by focus changes and by
         * payloads 1 and 2.
         */
        public void updateIndicator(boolean focused) {
            if (focused) {
                indicatorLayout.setVisibility(View.VISIBLE);
                indicatorLayout
                        .animate()
                        .scaleX(2f)
                        .setInterpolator(new OvershootInterpolator())
                        .setDuration(400)
                        .start()
                ;
            } else {
                indicatorLayout.setVisibility(View.INVISIBLE);
                indicatorLayout
                        .animate()
                        .scaleX(0f)
                        .setDuration(2)
                        .start();
            }
        }
    }
}
