/*
 * Shows people as a grid of cells, each with a circular avatar, a name, a highlight view and, in
 * role mode 1, a director label. Avatars come from a file under the app's files directory. When
 * that file is missing, the default avatar is shown while Downloader fetches the file from
 * AppConfig.vodHost and reports back through the supplied Handler with message 1. Whether a person
 * is highlighted depends on AppConfig.recordKeys. Callers can later change selection, focus and
 * highlight through integer payloads without a full rebind.
 */
package app.vod.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.net.download.Downloader;
import app.storage.AppConfig;
import app.text.TextHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalvolio.iptvgo.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** people 列表. */
public class PeopleAdapter extends BaseVodAdapter {
    /**
     * Only the value 1 changes behaviour: it enables the director label logic in bindPerson.
     */
    public final int roleMode;
    /**
     * Joined with '_' and the person's id to form the key that is looked up in
     * AppConfig.recordKeys.
     */
    public final String idPrefix;
    /**
     * Builds message 1 for each avatar download started in bindPerson and is handed to Downloader
     * along with it.
     */
    public final Handler handler;

    public PeopleAdapter(List<Map<String, String>> items, String idPrefix,
                         int roleMode,
                         int nColumns,
                         Handler handler)
    {
        super(items, nColumns, 3);
        this.idPrefix = idPrefix;
        this.roleMode = roleMode;
        this.handler = handler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = TextHelper.inflateView(parent, R.layout.layout_vod_item_people, parent, false);
        PeopleHolder holder = new PeopleHolder(itemView);
        // Only the first holder created registers a PeopleHeightListener, which stores that cell's
        // measured height in itemHeight once.
        if (viewTreeObserver == null) {
            viewTreeObserver = itemView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new PeopleHeightListener(this,
                    holder));
        }

        // Cells are sized to an integer share of the parent, for example 1280 / 5 = 256 px wide.
        // The parent must already be laid out for these sizes to be non-zero.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = parent.getWidth() / columns;
        params.height = parent.getHeight() / rows;
        holder.itemView.setLayoutParams(params);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPerson((PeopleHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List payloads) {
        PeopleHolder pHolder = (PeopleHolder) holder;

        // Codes 1 to 3 handle selection and focus as in the other grid adapters, and 4 and 5 show
        // or hide the highlight without touching the avatar or text. Payloads are read only if the
        // first one is an Integer.
        if (payloads.isEmpty()) {
            bindPerson(pHolder, position);
        } else {
            if (payloads.get(0) instanceof Integer) {
                for (int p: (List<Integer>)payloads) {
                    switch (p) {
                        case 1:
                            pHolder.root.setSelected(true);
                            break;
                        case 2:
                            pHolder.root.setSelected(false);
                            break;
                        case 3:
                            pHolder.root.requestFocus();
                            break;
                        case 4:
                            pHolder.setHighlighted(true);
                            break;
                        case 5:
                            pHolder.setHighlighted(false);
                    }
                }
            }
        }
    }

    /**
     * 填充{ int position}位置list item的数据.
     */
    public void bindPerson(PeopleHolder holder, int position) {
        Map<String, String> person = (Map<String, String>) items.get(position);

        // A missing or empty pic falls back to the bundled default avatar, and nothing is
        // downloaded.
        if (!person.containsKey("pic")
                || TextUtils.isEmpty(person.get("pic")))
        {
            RequestBuilder<Drawable> request = Glide.with(holder.avatar.getContext())
                    .load(R.drawable.default_avatar);
            request.circleCrop().into(holder.avatar);
        } else {
            // The same pic value serves as a path on AppConfig.vodHost for the remote URL and as a
            // path relative to the files directory for the local file.
            String picUrl = TextHelper.appendBoth(new StringBuilder(),
                    AppConfig.vodHost,
                    person.get("pic"));
            File filesDir = holder.avatar.getContext().getFilesDir();
            File local = new File(filesDir, person.get("pic"));
            // A pic whose canonical path lands outside the files directory, such as one starting
            // with ../, gets the default avatar and is neither read nor downloaded.
            if (!isWithin(filesDir, local)) {
                RequestBuilder<Drawable> request = Glide.with(holder.avatar.getContext())
                        .load(R.drawable.default_avatar);
                request.circleCrop().into(holder.avatar);
            } else if (!local.exists()) {
                // Message 1 carries the list position in arg1 and the "pic" value in obj. The
                // default avatar shows until the download ends.
                Glide.with(holder.avatar.getContext()).load(R.drawable.default_avatar).circleCrop().into(holder.avatar);
                Message msg = handler.obtainMessage(1,
                        position, 0,
                        person.get("pic"));
                Downloader.download(picUrl, local, handler, msg);
            } else {
                // The local file is loaded through Glide and cropped to a circle, like the default
                // avatar.
                RequestBuilder<Drawable> request = Glide.with(holder.avatar.getContext())
                        .load(local);
                request.circleCrop().into(holder.avatar);
            }
        }

        holder.name.setText(person.get("name"));

        // For example, idPrefix actor and id 42 look up actor_42; a missing id produces the key
        // actor_null.
        holder.setHighlighted(AppConfig.recordKeys.contains(idPrefix + '_' + person.get("id")));

        // Outside role mode 1, the role label's visibility is never set here and stays as the
        // layout or an earlier bind left it.
        if (roleMode == 1) {
            if (person.containsKey("tag")
                    && Objects.equals(person.get("tag"), "director"))
            {
                holder.role.setVisibility(View.VISIBLE);
            } else {
                holder.role.setVisibility(View.GONE);
            }
        }

        // Focus returns to the selected cell when it is rebound without holding focus.
        if (selectedPosition == position && focusedPosition != position) {
            holder.root.requestFocus();
        }
    }

    /**
     * Appending the separator makes a sibling directory such as files2 fail the prefix test
     * against a base of files, and the base directory itself also fails. If either canonical path
     * cannot be resolved, the file counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 封装 个人信息的视图(avatar, name)
     */
    public class PeopleHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ViewGroup root;
        public ViewGroup avatarHighlight;
        public ImageView avatar;
        public TextView role;
        public TextView name;

        public PeopleHolder(@NonNull View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            avatar = itemView.findViewById(R.id.iv_avatar);
            avatarHighlight = itemView.findViewById(R.id.avatar_highlight);
            role = itemView.findViewById(R.id.tv_role);
            name = itemView.findViewById(R.id.tv_name);

            root.setOnClickListener(this);
            root.setOnFocusChangeListener(this);
            root.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            OnItemClickListener clickListener = itemClickListener;
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Selection mirrors focus, and the name switches to light_background while focused and
            // to light_yellow otherwise.
            root.setSelected(hasFocus);

            name.setTextColor(name.getContext().getResources()
                    .getColor(hasFocus ? R.color.light_background
                            : R.color.light_yellow));

            OnItemFocusListener focusListener = itemFocusListener;
            if (focusListener != null) {
                focusListener.onItemFocusChange(getAdapterPosition(), hasFocus);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            OnItemLongClickListener longClickListener = itemLongClickListener;
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        /**
         * INVISIBLE keeps the highlight view's layout space while it is hidden.
         */
        public void setHighlighted(boolean selected) {
            avatarHighlight.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
