/*
 * Shows the main menu as one row of entries, each with a label, an icon and a launch intent, and
 * gives position 3 a QR code of an HTTP address built from PlaylistServer.baseDir and a fixed
 * port. Clicks start the entry's activity through the MainMenuListener's activity. Focus changes
 * scale the entry and, at position 3, post payloads back through the MainMenuFocusListener's
 * adapter to show or hide the QR code. Selection, focus and QR visibility can also be pushed in
 * from outside with Integer payloads.
 */
package app.mtv.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import barcode.android.encode.QrCodeEncoder;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;

import app.text.TextHelper;
import app.vod.nav.IntentEntry;
import app.server.PlaylistServer;
import app.songdata.SongState;
import app.mtv.ui.MainMenuListener;
import app.mtv.ui.MainMenuFocusListener;
import com.google.zxing.WriterException;

import java.util.List;
import java.util.Locale;

public class MainMenuAdapter extends RecyclerView.Adapter {
    public final List<IntentEntry> items;
    public final int columnCount;
    public int selectedPosition = -1;
    public Bitmap qrBitmap;

    public OnMenuClickListener menuClickListener;
    public OnMenuFocusListener focusListener;

    public MainMenuAdapter(List<IntentEntry> items, int columnCount) {
        this.items = items;
        this.columnCount = columnCount;

        String urlHost = String.format(Locale.ENGLISH, "http://%s:%d", PlaylistServer.baseDir, Integer.valueOf(21119));
        QrCodeEncoder encoder = new QrCodeEncoder(urlHost, null, "TEXT_TYPE", AppUtils.dpToPx(72.0f));
        try {
            // Encoding happens once per adapter. If it fails, the stack trace is printed and
            // qrBitmap stays null, so position 3 binds a null bitmap.
            qrBitmap = encoder.encode();
        } catch (WriterException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextHelper.inflateView(parent, R.layout.layout_mtv_item_entry, parent, false);
        MenuViewHolder holder = new MenuViewHolder(view);
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        // Entries share the parent's width equally and take its full height; a 1200 pixel wide
        // parent with 4 columns gives 300 pixel wide entries.
        layout.width = parent.getWidth() / columnCount;
        layout.height = parent.getHeight();
        holder.itemView.setLayoutParams(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((MenuViewHolder) viewHolder, position);
    }

    public void bindItem(MenuViewHolder holder, int position) {
        IntentEntry entry = items.get(position);
        holder.titleView.setText(entry.label);
        // entry.code is used directly as a drawable resource id.
        holder.iconView.setImageResource(entry.code);
        if (position == 3) {
            holder.qrCodeView.setImageBitmap(qrBitmap);
        }

        // Only the entry at selectedPosition is marked selected; the default -1 matches no
        // position.
        boolean selected = selectedPosition == position;
        holder.subRootView.setSelected(selected);
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        MenuViewHolder holder = (MenuViewHolder) viewHolder;
        // Only the first payload is read. 1 and 2 set and clear selection on the inner view, 3
        // focuses the root, 4 shows the QR view, and 5 hides it while keeping its space.
        if (payloads.isEmpty())
            bindItem(holder, position);
        else if (payloads.get(0) instanceof Integer)
            switch ((Integer) payloads.get(0)) {
                case 1:
                    holder.subRootView.setSelected(true);
                    break;
                case 2:
                    holder.subRootView.setSelected(false);
                    break;
                case 3:
                    holder.rootView.requestFocus();
                    break;
                case 4:
                    holder.qrCodeView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.qrCodeView.setVisibility(View.INVISIBLE);
                    break;
            }
    }

    public interface OnMenuClickListener {
    }

    public interface OnMenuFocusListener {
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public ViewGroup rootView, subRootView;
        public ImageView iconView, qrCodeView;
        public TextView titleView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            subRootView = itemView.findViewById(R.id.sub_root);
            // Click and focus listeners sit on the inner view, while payload 3 requests focus on
            // the outer root.
            subRootView.setOnClickListener(this);
            subRootView.setOnFocusChangeListener(this);
            titleView = itemView.findViewById(R.id.tv_title);
            iconView = itemView.findViewById(R.id.iv_icon);
            qrCodeView = itemView.findViewById(R.id.iv_qrcode);
        }

        @Override
        public void onClick(View v) {
            // The listener must be a MainMenuListener, otherwise the cast throws.
            if (menuClickListener != null) {
                int position = getAdapterPosition();
                MainMenuListener handler = (MainMenuListener) menuClickListener;
                Activity activity = handler.activity;
                // The intent is taken from the listener's own list at this adapter position, not
                // from this adapter's items, so both lists need the same order.
                List entries = handler.items;
                // the entry at position 2 opens only when the categories are loaded
                if (position != 2 || !SongState.areas.isEmpty())
                    activity.startActivity(((IntentEntry) entries.get(position)).intent);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus the inner view grows to 1.06 times with an overshoot over 400 ms; on loss
            // it returns to 1.0.
            ViewPropertyAnimator animator = subRootView.animate();
            (hasFocus ? animator.scaleX(1.06f).scaleY(1.06f).setInterpolator(new OvershootInterpolator()).setDuration(400L)
                    : animator.scaleX(1.0f).scaleY(1.0f)).start();

            if (focusListener != null) {
                int position = getAdapterPosition();
                // The listener must be a MainMenuFocusListener. Its adapter is the one notified, so it
                // has to be this adapter for the payload to reach this holder.
                RecyclerView.Adapter adapter = ((MainMenuFocusListener) focusListener).adapter;
                // the entry at position 3 shows its QR code only while focused
                if (position == 3) {
                    Integer payload = hasFocus ? 4 : 5;
                    // A one-item range with an Integer payload routes back into the three-argument
                    // onBindViewHolder, which toggles only the QR view instead of rebinding the
                    // entry.
                    adapter.notifyItemRangeChanged(position, 1, payload);
                }
            }
        }
    }
}
