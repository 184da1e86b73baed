/*
 * Drives a fixed 30-cell on-screen keyboard for SearchActivity. Positions 2 to 27 show letters A
 * to Z, 0 and 28 show a backspace icon, and 1 and 29 show a return icon that the click handler
 * treats as search. Clicks edit the activity's searchInput text or submit a SearchTask to its
 * executor. Keys are ignored while the activity's loadingBar is visible. Highlighting comes only
 * from Integer payloads 1 and 2, which also recolour the label.
 */
package app.vod.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinolix.activity.SearchActivity;
import com.zalvolio.iptvgo.R;

import app.text.TextHelper;
import app.vod.actions.SearchListener;
import app.vod.actions.SearchTask;

import java.util.List;

public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.KeyHolder> {
	//---members---
	public KeyboardListener keyListener;

	//---common functions---
	@Override
	public int getItemCount() {
		// 26 letters plus two backspace keys and two search keys.
		return 30;
	}

	@NonNull
	@Override
	public KeyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = TextHelper.inflateView(parent, R.layout.layout_item_vod_keyboard, parent, false);
		KeyHolder holder = new KeyHolder(view);

		//adapt width, height
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Cells are square with a side of a fifth of the parent width; a 500 px wide parent gives
		// 100 by 100 px keys.
		params.width = params.height = parent.getWidth() / 5;

		holder.itemView.setLayoutParams(params);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull KeyHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public void onBindViewHolder(@NonNull KeyHolder holder, int position, @NonNull List<Object> payloads) {
		if (payloads.isEmpty())
			bindHolder(holder, position);
		else {
			Object payload = payloads.get(0);
			if (payload instanceof Integer) {
				for (int code : (List<Integer>) (List<?>) payloads) {
					switch (code) {
						default:
							break;

						case 1:
							holder.rootLayout.setSelected(true);
							// Payload 1 highlights the key with a yellow ARGB label colour;
							// payload 2 restores opaque white.
							holder.labelText.setTextColor(0xFFFFFF00);
							break;

						case 2:
							holder.rootLayout.setSelected(false);
							holder.labelText.setTextColor(0xFFFFFFFF);
							break;

						case 3:
							holder.rootLayout.requestFocus();
							break;
					}
				}
			}
		}
	}

	//---extended functions---
	//bind data to holder
	public void bindHolder(KeyHolder holder, int position) {
		//letters A-Z, otherwise backspace or search icons
		if (position > 1 && position < 28) {
			holder.labelText.setVisibility(View.VISIBLE);
			// 65 is the character code of 'A', so position 2 gives 'A' and position 27 gives 'Z';
			// the click handler uses the same offset.
			char chr = (char) (65 + position - 2);
			holder.labelText.setText(String.valueOf(chr));
		} else {
			holder.iconView.setVisibility(View.VISIBLE);
			// Positions 0 and 28 get the backspace icon and 1 and 29 the return icon.
			Glide.with(holder.iconView.getContext()).load(position == 0 || position == 28 ? R.drawable.ic_backspace_24 : R.drawable.ic_return_24).into(holder.iconView);
		}
	}

	//---inner functions---
	public class KeyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
		//---members---
		public ViewGroup rootLayout;
		public TextView labelText;
		public ImageView iconView;

		//---override functions---
		@Override
		public void onClick(View v) {
			if (keyListener != null) {
				int position = getAdapterPosition();
				SearchActivity activity = ((SearchListener) keyListener).activity;
				//ignore keys while the progress view is shown
				if (activity.loadingBar.getVisibility() != View.VISIBLE) {
					String text = activity.searchInput.getText().toString();
					// Backspace positions go to the else branch; every other position is either a
					// search key or a letter.
					if (position != 0 && position != 28) {
						//search key
						if (position == 1 || position == 29) {
							// An empty query starts no search.
							if (text.isEmpty())
								return;
							// Showing the loading bar also makes the visibility check above reject
							// further key presses until the search finishes. Any queued result
							// messages are dropped before the new task runs.
							activity.loadingBar.setVisibility(View.VISIBLE);
							activity.keyboardList.setEnabled(false);
							activity.resultHandler.removeCallbacksAndMessages(null);
							activity.executor.submit(new SearchTask(activity, text));
							return;
						}
						//letter key
						activity.searchInput.setText(String.format("%s%s", text, (char) (position + 65 - 2)));
					} else {
						//backspace key
						if (text.isEmpty())
							return;
						// Removes the last character, so "AB" becomes "A"; an empty text was
						// already returned from above.
						activity.searchInput.setText(text.substring(0, text.length() - 1));
					}
				}
			}
		}

		/**
		 * Focus has no effect here; the key's look changes only through payloads.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}

		//---constructor---
		public KeyHolder(@NonNull View itemView) {
			super(itemView);
			//link
			rootLayout = itemView.findViewById(R.id.root);
			//event
			rootLayout.setOnClickListener(this);
			// The root layout receives the clicks and focus, while the label and icon only display
			// the key.
			rootLayout.setOnFocusChangeListener(this);

			labelText = itemView.findViewById(R.id.tv_content);
			iconView = itemView.findViewById(R.id.iv_icon);
		}
	}

	//---interfaces---
	public interface KeyboardListener {
	}
}
