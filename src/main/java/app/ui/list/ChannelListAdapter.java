/*
 * Binds channels into rows that show a three-digit index, a locally stored logo, the name, the
 * host of the account matched by the first stream's EPG URL, and a favourite icon. Row state comes
 * from two indices: selectedPosition highlights the name in yellow, and focusedPosition makes the
 * row request focus when bound. Payload rebinds can toggle the favourite, change the highlight or
 * request focus without a full rebind. Clicks, long clicks and focus changes are passed to
 * activities held by the listener classes the empty interfaces are cast to. A favourite change
 * updates the database and the current category, then sends a handler message.
 */
package app.ui.list;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.zalvolio.iptvgo.R;

import app.playlist.Account;
import app.playlist.Channel;
import app.playlist.Config;
import app.playlist.FavoritesDb;
import app.playlist.Store;
import app.task.PlayWithEpgListenerA;
import app.task.PlayWithEpgListenerB;
import app.task.PlayWithEpgListenerC;
import app.text.TextHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * A RecyclerView.Adapter for display list of channel with program.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {
    public final List<Channel> channels;
    public OnChannelClickListener clickListener;
    public OnChannelFocusListener focusListener;
    public OnChannelLongClickListener longClickListener;

    /**
     * The last row that gained focus while itemHeight was nonzero; getFocusOffset measures from
     * it.
     */
    public View focusedView;
    public final Handler handler;

    /**
     * Not assigned anywhere in this class: getRatio returns ratio, and getFocusOffset divides by
     * itemHeight.
     */
    public float ratio;
    public int itemHeight;
    /**
     * Stays non-null after the first holder is created, so later holders register no further
     * layout listener.
     */
    public ViewTreeObserver observer;

    public int selectedPosition = -1;
    public int focusedPosition = -1;

    public ChannelListAdapter(List<Channel> channels, Handler handler) {
        this.channels = channels;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ChannelViewHolder viewHolder = new ChannelViewHolder(TextHelper.inflateView(parent, R.layout.layout_item_channel_with_epg, parent, false));
        if (observer == null) {
            observer = viewHolder.itemView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new BackplayLayoutListener(this, viewHolder, parent));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder viewHolder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else if (payloads.get(0) instanceof Integer) {
            // Only the first payload is applied. 0 toggles the favourite, 1 sets the name
            // highlight, 2 clears it and 3 requests focus; other values do nothing.
            int payload = (int) payloads.get(0);
            switch (payload) {
                case 0: {
                    viewHolder.toggleFavorite();
                    break;
                }
                case 1: {
                    viewHolder.setNameHighlight(true);
                    break;
                }
                case 2: {
                    viewHolder.setNameHighlight(false);
                    break;
                }
                case 3: {
                    viewHolder.root.requestFocus();
                    break;
                }
            }
        }
    }

    public float getFocusOffset() {
        if (focusedView != null) {
            // Gives the focused row's position in row heights, e.g. a row at y 180 px with 60 px
            // rows gives 3.0. focusedView is set only while itemHeight is nonzero, so this never
            // divides by zero; it returns 0 when no row has been recorded.
            return focusedView.getY() / itemHeight;
        }
        return 0F;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onBindViewHolder(ChannelViewHolder viewHolder, int position) {
        Channel channel = channels.get(position);
        viewHolder.channel = channel;
        // A 1-based index padded to three digits, e.g. position 6 shows 007. Numbers of four or
        // more digits are not cut.
        viewHolder.indexText.setText(String.format(Locale.ENGLISH, "%03d", position + 1));

        // The logo is read from the icon4k folder in app storage, named after the first stream's
        // logo, so each channel needs at least one stream. If the file is missing, the default
        // video drawable is shown.
        File file = new File(viewHolder.icon.getContext().getFilesDir() + File.separator + "icon4k" + File.separator + channel.streams.get(0).logo);

        if (file.exists() && file.isFile()) {
            viewHolder.icon.setImageURI(Uri.fromFile(file));
        } else {
            viewHolder.icon.setImageDrawable(viewHolder.icon.getContext().getResources().getDrawable(R.drawable.video));
        }

        viewHolder.nameText.setText(channel.name);

        (Store.containsChannel(channel) ? Glide.with(viewHolder.favIcon.getContext()).load(R.drawable.ic_fav) : Glide.with(viewHolder.favIcon.getContext()).load(R.drawable.ic_not_fav)).into(viewHolder.favIcon);

        // Store.accounts may be null. When the map or the account is missing, the no-title text is
        // shown instead of a host.
        Account account = null;
        if (Store.accounts != null) {
            account = Store.accounts.get(channel.streams.get(0).epgUrl);
        }
        if (account != null) {
            viewHolder.epgText.setText(account.host);
        } else {
            viewHolder.epgText.setText(R.string.txt_no_title);
        }
        viewHolder.setNameHighlight(selectedPosition == position);

        // Focus is requested during binding, so the row at focusedPosition takes focus again when
        // it scrolls back into view.
        if (focusedPosition == position) {
            viewHolder.root.requestFocus();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setFocusedPosition(int selectedPosition) {
        focusedPosition = selectedPosition;
    }

    public void setClickListener(OnChannelClickListener listener) {
        clickListener = listener;
    }

    public void setFocusListener(OnChannelFocusListener listener) {
        this.focusListener = listener;
    }

    public void setLongClickListener(OnChannelLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * The three listener interfaces declare no methods. The holder casts each listener that is set
     * to a concrete listener class and calls that class's activity.
     */
    public interface OnChannelClickListener {

    }

    public interface OnChannelLongClickListener {

    }

    public interface OnChannelFocusListener {

    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ViewGroup root;
        public TextView indexText;
        public ImageView icon;
        public TextView nameText;
        public TextView epgText;
        public ImageView favIcon;

        public Channel channel;

        public ChannelViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            root.setOnClickListener(this);
            root.setOnLongClickListener(this);
            root.setOnFocusChangeListener(this);

            indexText = itemView.findViewById(R.id.tv_id);
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            epgText = itemView.findViewById(R.id.tv_epg);
            favIcon = itemView.findViewById(R.id.iv_fav);
            favIcon.setOnClickListener(new ItemClickListener(this));
        }

        public void setNameHighlight(final boolean toggle) {
            nameText.setTextColor(toggle ? Color.YELLOW : Color.LTGRAY);
        }

        /**
         * Flips the favourite state, checked through Store. An existing favourite has its row
         * deleted from the fav table by Id inside a transaction and is removed from the current
         * category. Otherwise the channel is added through the database and appended to the
         * category. Either way the icon is switched to match, and a handler message follows.
         */
        public void toggleFavorite() {
            if (Store.containsChannel(channel)) {
                FavoritesDb favorites = Config.database;
                String id = channel.id;
                favorites.db.beginTransaction();
                favorites.db.delete("fav", "Id = ?", new String[]{id});
                favorites.db.setTransactionSuccessful();
                favorites.db.endTransaction();
                Store.currentCategory.channels.remove(channel);
                (Glide.with(favIcon.getContext()).load(R.drawable.ic_not_fav)).into(favIcon);
            } else {
                Config.database.addFavorite(channel.id);
                Store.currentCategory.channels.add(channel);
                (Glide.with(favIcon.getContext()).load(R.drawable.ic_fav)).into(favIcon);
            }
            // what 1: the favourite state of the channel changed
            Message msg = handler.obtainMessage(1, channel);
            handler.sendMessage(msg);
        }

        @Override
        public void onClick(View v) {
            // Runs only when a listener is set, and that listener must be a PlayWithEpgListenerA;
            // the row's adapter position is passed to its activity.
            if (clickListener != null) {
                ((PlayWithEpgListenerA) clickListener).activity.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            root.setSelected(hasFocus);
            // focusedView is recorded only once itemHeight is known, which keeps the division in
            // getFocusOffset valid.
            if (hasFocus && itemHeight != 0) {
                focusedView = itemView;
            }
            // The listener must be a PlayWithEpgListenerB; its activity receives both gaining and
            // losing focus.
            if (focusListener != null) {
                ((PlayWithEpgListenerB) focusListener).activity.onItemSelected(getAdapterPosition(), hasFocus);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                ((PlayWithEpgListenerC) longClickListener).activity.onItemFocus(getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
