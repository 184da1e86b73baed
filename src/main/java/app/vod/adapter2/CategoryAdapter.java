/*
 * Shows category names in a list and highlights the row at selectedPosition. A full bind sets the
 * name and the highlight, and partial updates take Integer payload codes: 1 selects, 2 unselects
 * and 3 requests focus. Clicking a row or focusing one never calls a listener method. Instead it
 * reaches the CategoryActivity through the listener object, cancels that activity's pending
 * selectRunnable and posts it again on the activity's handler after 500 ms. The runnable is
 * shared, so only the last row clicked or focused within that window gets selected.
 */
package app.vod.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinolix.activity.CategoryActivity;
import com.zalvolio.iptvgo.R;

import app.text.TextHelper;
import app.vod.actions.CategoryActionAdapter;
import app.vod.actions.CategoryItemAdapter;
import app.model2.ChannelInfo;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
	//---members---
	public final List<ChannelInfo> items;

	public CategoryClickListener clickListener;
	public CategoryFocusListener focusListener;

	/**
	 * Compared with the bound position in bindHolder. NO_POSITION (-1) means no row is
	 * highlighted.
	 */
	public int selectedPosition = RecyclerView.NO_POSITION;
	/**
	 * Written by the focus handler through activity.categoryAdapter, not read anywhere in this
	 * class.
	 */
	public int focusPosition = RecyclerView.NO_POSITION;

	//---constructor---
	public CategoryAdapter(List<ChannelInfo> items) {
		this.items = items;
	}

	//---common functions---
	@Override
	public int getItemCount() {
		return items.size();
	}

	@NonNull
	@Override
	public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = TextHelper.inflateView(parent, R.layout.layout_item_vod_category, parent, false);
		return new CategoryHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public void onBindViewHolder(@NonNull CategoryHolder holder, int position, @NonNull List<Object> payloads) {
		// An empty payload list means a full rebind. Only the first payload's type is checked, so
		// a list that starts with a non-Integer is ignored as a whole.
		if (payloads.isEmpty())
			bindHolder(holder, position);
		else {
			Object payload = payloads.get(0);
			if (payload instanceof Integer) {
				// Codes run in the order they were queued, so payloads [2, 1] leave the row
				// selected; codes other than 1 to 3 do nothing.
				for (int code : (List<Integer>) (List<?>) payloads) {
					switch (code) {
						default:
							break;

						case 1:
							holder.nameText.setSelected(true);
							break;

						case 2:
							holder.nameText.setSelected(false);
							break;

						case 3:
							holder.nameText.requestFocus();
							break;
					}
				}
			}
		}
	}

	//---extended functions---
	//bind data to holder
	public void bindHolder(CategoryHolder holder, int position) {
		//set category name
		ChannelInfo channelInfo = items.get(position);
		holder.nameText.setText(channelInfo.name);

		//check state
		boolean result = selectedPosition == position;
		// Recycled holders keep their old selected state, so every bind sets it again, to true or
		// false.
		holder.nameText.setSelected(result);
	}

	//---inner functions---
	public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
		//---members---
		public TextView nameText;

		//---override functions---
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				int position = getAdapterPosition();
				// The click listener must be a CategoryActionAdapter, or this cast throws.
				CategoryActivity activity = ((CategoryActionAdapter) clickListener).activity;
				//select the category after a short delay
				activity.handler.removeCallbacks(activity.selectRunnable);
				// Removing the callback first and then reusing one runnable means rapid events
				// overwrite categoryIndex; focusing rows 2, 3 and 4 within 500 ms selects only row
				// 4.
				CategoryActivity.CategorySelector task = activity.selectRunnable;
				task.categoryIndex = position;
				activity.handler.postDelayed(task, 500L);
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (focusListener != null) {
				int position = getAdapterPosition();
				CategoryActivity activity = ((CategoryItemAdapter) focusListener).activity;
				if (hasFocus) {
					// Records the focused row on the activity's adapter, so the activity can tell
					// which row has focus.
					activity.categoryAdapter.focusPosition = position;
					//select the category after a short delay
					activity.handler.removeCallbacks(activity.selectRunnable);
					CategoryActivity.CategorySelector task = activity.selectRunnable;
					task.categoryIndex = position;
					activity.handler.postDelayed(task, 500L);
				}
			}
		}

		//---constructor---
		public CategoryHolder(@NonNull View itemView) {
			super(itemView);
			//link
			nameText = itemView.findViewById(R.id.tv_content);
			//event
			nameText.setOnClickListener(this);
			// The text view, not the item root, carries both listeners, so it is the view that
			// takes focus and clicks.
			nameText.setOnFocusChangeListener(this);
		}
	}

	//---interfaces---
	public interface CategoryClickListener {
	}

	/**
	 * Has no methods. The implementation is cast to CategoryItemAdapter to reach the activity.
	 */
	public interface CategoryFocusListener {
	}
}
