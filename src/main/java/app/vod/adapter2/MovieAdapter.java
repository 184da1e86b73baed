/*
 * Shows Brief items as a grid of poster cells, each a spanCount-th of the parent width and half
 * its height. Binding loads the poster from the app's files directory, or clears the cell and
 * starts a download that reports to the shared handler with the row position. When showProgress is
 * set, it shows watch or episode progress read from AppState.database. Clicks and focus changes go
 * through the listener interfaces, while a long click reaches the RecordActivity through the
 * listener object and opens its record menu. After a bind, focus is pulled back to the selected
 * cell when it is not already the focused one.
 */
package app.vod.adapter2;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.prinolix.activity.RecordActivity;
import com.zalvolio.iptvgo.R;

import app.net.download.Downloader;
import app.text.TextHelper;
import app.vod.actions.RecordListenerAdapter;
import app.cache.AppState;
import app.model2.Brief;

import java.io.File;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieHolder> {
	//---members---
	public final List<Brief> items;

	/**
	 * Divides the parent width per cell, so a 1200 px parent with 6 columns gives 200 px cells.
	 */
	public final int spanCount;
	/**
	 * When false, bindHolder leaves the info row untouched.
	 */
	public final boolean showProgress;
	/**
	 * Receives download completion messages built in bindHolder.
	 */
	public final Handler handler;

	public MovieClickListener clickListener;
	public MovieLongClickListener longClickListener;
	public MovieFocusListener focusListener;

	public int selectedPosition = RecyclerView.NO_POSITION;
	/**
	 * Set from outside this class; bindHolder compares it with selectedPosition to decide whether
	 * to request focus.
	 */
	public int focusPosition = RecyclerView.NO_POSITION;

	//---constructor---
	public MovieAdapter(List<Brief> items, int spanCount, boolean showProgress, Handler handler) {
		this.items = items;
		this.spanCount = spanCount;
		this.showProgress = showProgress;
		this.handler = handler;
	}

	//---common functions---
	@Override
	public int getItemCount() {
		return items.size();
	}

	@NonNull
	@Override
	public MovieHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = TextHelper.inflateView(parent, R.layout.layout_item_vod_movie, parent, false);
		MovieHolder holder = new MovieHolder(view);

		//adapt width, height
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = parent.getWidth() / spanCount;
		// Half the parent height, so two rows fill the visible area.
		params.height = parent.getHeight() / 2;

		holder.itemView.setLayoutParams(params);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull MovieHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public void onBindViewHolder(@NonNull MovieHolder holder, int position, @NonNull List<Object> payloads) {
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
							holder.nameLayout.setSelected(true);
							break;

						case 2:
							holder.nameLayout.setSelected(false);
							break;

						case 3:
							holder.nameLayout.requestFocus();
							break;
					}
				}
			}
		}
	}

	//---extended functions---
	//bind data to holder
	public void bindHolder(MovieHolder holder, int position) {
		Brief item = items.get(position);
		//poster
		File file = new File(holder.posterView.getContext().getFilesDir(), item.posterName);
		if (file.exists())
			Glide.with(holder.posterView.getContext()).load(file).into(holder.posterView);
		else {
			// The cell may be recycled from another item, so its old image is cleared before the
			// download starts.
			Glide.with(holder.posterView.getContext()).clear(holder.posterView);
			holder.posterView.setImageDrawable(null);
			// Message what is 1, arg1 is the row position and obj is the poster file name, so the
			// handler can tell which row to rebind once the file exists.
			Message message = handler.obtainMessage(1, position, 0, item.posterName);
			Downloader.download(item.posterUrl, file, handler, message);
		}

		//name
		holder.nameText.setText(item.name);

		//progress
		if (showProgress) {
			//check type
			if (item.type.equals("movie")) {
				//check watched
				int[] array = AppState.database.getDurations(item.img);
				// A positive value at index 0 means a duration is stored. Indexes 1 and 2 are
				// divided by 1000 before formatting, so 90000 becomes 90.
				if (array[0] > 0) {
					holder.infoOneText.setText(String.format("%s %s", holder.infoOneText.getContext().getString(R.string.txt_duration_watched), AppUtils.formatTime(array[1] / 1000)));
					holder.infoTwoText.setText(String.format("%s %s", holder.infoOneText.getContext().getString(R.string.txt_duration_remain), AppUtils.formatTime(array[2] / 1000)));

					holder.infoLayout.setVisibility(View.VISIBLE);
				} else
					holder.infoLayout.setVisibility(View.GONE);
			} else {
				// Shows the values at index 1 and index 2 of the episode record, labelled as the
				// watched episode and the updated episode count.
				int[] array = AppState.database.getEpisodes(item.img);
				holder.infoOneText.setText(String.format("%s %s", holder.infoOneText.getContext().getString(R.string.txt_episode_watched), array[1]));
				holder.infoTwoText.setText(String.format("%s %s", holder.infoOneText.getContext().getString(R.string.txt_episode_updated), array[2]));

				holder.infoLayout.setVisibility(View.VISIBLE);
			}
		}

		//order focus on item
		if (selectedPosition == position && focusPosition != position)
			holder.nameLayout.requestFocus();
	}

	//---inner functions---
	public class MovieHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
		//---members---
		public ViewGroup infoLayout;
		public TextView infoOneText;
		public TextView infoTwoText;

		public ImageView posterView;
		public ViewGroup nameLayout;
		public TextView nameText;

		//---override function---
		@Override
		public void onClick(View v) {
			if (clickListener != null)
				clickListener.onItemClick(getAdapterPosition());
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The highlight follows focus, and the listener is told about both gains and losses.
			nameLayout.setSelected(hasFocus);

			if (focusListener != null)
				focusListener.onItemFocusChange(getAdapterPosition(), hasFocus);
		}

		@Override
		public boolean onLongClick(View v) {
			if (longClickListener != null) {
				int position = getAdapterPosition();
				RecordActivity activity = ((RecordListenerAdapter) longClickListener).activity;
				activity.showRecordMenu(position);
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}

		//---constructor---
		public MovieHolder(@NonNull View itemView) {
			super(itemView);
			//link

			infoLayout = itemView.findViewById(R.id.vg_info);
			infoOneText = itemView.findViewById(R.id.tv_info_one);
			infoTwoText = itemView.findViewById(R.id.tv_info_two);

			posterView = itemView.findViewById(R.id.iv_poster);
			nameLayout = itemView.findViewById(R.id.vg_name);
			//event
			nameLayout.setOnClickListener(this);
			nameLayout.setOnFocusChangeListener(this);
			nameLayout.setOnLongClickListener(this);

			nameText = itemView.findViewById(R.id.tv_name);
		}
	}

	//---interfaces---
	public interface MovieClickListener {
		void onItemClick(int position);
	}

	public interface MovieLongClickListener {
	}

	public interface MovieFocusListener {
		void onItemFocusChange(int position, boolean hasFocus);
	}
}
