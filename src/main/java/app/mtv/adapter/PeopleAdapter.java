/*
 * Fills a grid of people tiles with a name and an avatar. Avatars are cached under the app's files
 * directory and downloaded on first use through the supplied Handler. Tile size comes from the
 * grid's rows and columns, optionally fixed to a 1 : 1.2 width-to-height ratio in either
 * orientation. Focus scales a tile and scrolls the RecyclerView to it, and Integer payloads toggle
 * selection or request focus without a full rebind.
 */
package app.mtv.adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import app.text.TextHelper;
import com.bumptech.glide.Glide;
import app.songdata.SongState;
import app.mtv.ui.GridFocusListener;
import app.net.download.Downloader;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class PeopleAdapter extends GridAdapter {
    public final boolean portrait;
    public final boolean ratioEnabled;
    public final Handler handler;

    public PeopleAdapter(List<Map<String, String>> items, int columns, int rows, boolean portrait, boolean ratioEnabled, Handler handler) {
        super(items, columns, rows);
        this.portrait = portrait;
        this.ratioEnabled = ratioEnabled;
        this.handler = handler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextHelper.inflateView(parent, R.layout.layout_mtv_item_people, parent, false);
        PeopleViewHolder holder = new PeopleViewHolder(view);
        if (layoutObserver == null) {
            layoutObserver = view.getViewTreeObserver();
            layoutObserver.addOnGlobalLayoutListener(new PeopleLayoutListener(this, holder));
        }
        ViewGroup.LayoutParams layout = holder.itemView.getLayoutParams();
        // In portrait the rows fix the height and, with the ratio on, width = height / 1.2. A 600
        // pixel parent with 2 rows gives tiles 300 high by 250 wide; with the ratio off, width
        // comes from the columns.
        if (portrait) {
            layout.height = parent.getHeight() / rows;
            layout.width = ratioEnabled ? (int) (layout.height / 1.2f) : parent.getWidth() / columns;

        } else {
            // In landscape the columns fix the width and, with the ratio on, height = width × 1.2.
            // A 1200 pixel parent with 6 columns gives tiles 200 wide by 240 high.
            layout.width = parent.getWidth() / columns;
            layout.height = ratioEnabled ? (int) (layout.width * 1.2f) : parent.getHeight() / rows;
        }
        holder.itemView.setLayoutParams(layout);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((PeopleViewHolder) viewHolder, position);
    }

    public void bindItem(PeopleViewHolder holder, int position) {
        Map<String, String> entry = (Map<String, String>) items.get(position);
        // A missing or empty "pic" falls through to the default avatar.
        if (entry.containsKey("pic") && !TextUtils.isEmpty(entry.get("pic"))) {
            String relativePath = entry.get("pic");

            String urlPath = TextHelper.appendBoth(new StringBuilder(), SongState.ktvBaseUrl, relativePath);
            File baseDir = holder.avatarView.getContext().getFilesDir();
            // The relative picture path serves both as the cache path under the files directory
            // and as the suffix of the download URL built from SongState.ktvBaseUrl.
            File file = new File(baseDir, relativePath);

            // A path that resolves outside the files directory, such as one climbing out with
            // "..", gets the default avatar and is never downloaded.
            if (!isInsideDir(baseDir, file)) {
                Glide.with(holder.avatarView.getContext()).load(R.drawable.default_avatar).into(holder.avatarView);
            } else if (!file.exists()) {
                Glide.with(holder.avatarView.getContext()).load(R.drawable.default_avatar).into(holder.avatarView);
                // The default avatar shows until the file exists. The message carries what 1, the
                // position in arg1 and the relative path as obj, and is handed to Downloader along
                // with the target file.
                Message message = handler.obtainMessage(1, position, 0, relativePath);
                Downloader.download(urlPath, file, handler, message);
            } else {
                Glide.with(holder.avatarView.getContext()).load(file).into(holder.avatarView);
            }
        } else {
            Glide.with(holder.avatarView.getContext()).load(R.drawable.default_avatar).into(holder.avatarView);
        }

        holder.nameView.setText(entry.get("name"));
        // Binding the selected position requests focus on it, unless lastFocused already equals
        // that position.
        if (selectedPosition == position && lastFocused != position)
            holder.rootView.requestFocus();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the base path with
     * a trailing separator, so a sibling such as files2 next to files does not count as inside.
     * Any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        PeopleViewHolder holder = (PeopleViewHolder) viewHolder;
        // With no payloads the item is fully rebound, which starts another download if the file is
        // still missing. Otherwise each Integer payload is applied in order: 1 and 2 set and clear
        // selection on the inner view, and 3 focuses the root.
        if (payloads.isEmpty())
            bindItem(holder, position);
        else if (payloads.get(0) instanceof Integer) {
            for (Integer offset : (List<Integer>) payloads)
                switch (offset) {
                    case 1:
                        holder.subRootView.setSelected(true);
                        break;
                    case 2:
                        holder.subRootView.setSelected(false);
                        break;
                    case 3:
                        holder.rootView.requestFocus();
                        break;
                    default:
                }
        }
    }

    public class PeopleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ViewGroup rootView, subRootView;
        public ImageView avatarView;
        public TextView nameView;

        public PeopleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            subRootView = itemView.findViewById(R.id.sub_root);
            // Listeners sit on the inner view, while payload 3 and the bind-time focus request
            // target the outer root.
            subRootView.setOnClickListener(this);
            subRootView.setOnFocusChangeListener(this);
            subRootView.setOnLongClickListener(this);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
            }

            ViewPropertyAnimator animator = subRootView.animate();
            (hasFocus ? animator.scaleX(1.1f).scaleY(1.1f).setInterpolator(new OvershootInterpolator()).setDuration(400L)
                    : animator.scaleX(1.0f).scaleY(1.0f)).start();

            // On gaining focus the grid scrolls to this tile's adapter position.
            if (focusListener != null) {
                int position = getAdapterPosition();
                // The focus listener must be a GridFocusListener, otherwise the cast throws.
                RecyclerView recyclerView = ((GridFocusListener) focusListener).recyclerView;
                if (hasFocus)
                    recyclerView.smoothScrollToPosition(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
