/*
 * Lists the episode links of a DetailActivity. Each item's width depends on how many links there
 * are, and a lone link is labelled with the play text. Clicking an item moves the highlight
 * through payload notifications on the activity's episodeAdapter. It then starts PlayActivity with
 * every link, the clicked index and a resume percent computed from AppState.database, and saves
 * the watch progress. Focus changes highlight the item and record it as the activity's
 * selectedEpisode, which the next click unselects.
 */
package app.vod.adapter2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.prinolix.activity.DetailActivity;
import com.prinolix.activity.PlayActivity;
import com.zalvolio.iptvgo.R;

import app.text.TextHelper;
import app.vod.actions.DetailRefreshListener;
import app.vod.actions.DetailDismissListener;
import app.cache.AppState;
import app.model2.Episode;
import app.model2.PlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeHolder> {
	//---members---
	public final List<Episode> items;

	public EpisodeClickListener clickListener;
	public EpisodeFocusListener focusListener;

	public int selectedPosition = RecyclerView.NO_POSITION;

	//---constructor---
	public EpisodeAdapter(List<Episode> items) {
		this.items = items;
	}

	//---common functions---
	@Override
	public int getItemCount() {
		return items.size();
	}

	@NonNull
	@Override
	public EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = TextHelper.inflateView(parent, R.layout.layout_item_vod_episode, parent, false);
		EpisodeHolder holder = new EpisodeHolder(view);

		//adapt width
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Zero or one link makes wide items, otherwise narrow ones; with a 1600 px parent that is
		// 320 px versus 200 px. The size is read once, when a holder is created.
		params.width = items.size() <= 1 ? parent.getWidth() / 5 : parent.getWidth() / 8;
		holder.itemView.setLayoutParams(params);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public void onBindViewHolder(@NonNull EpisodeHolder holder, int position, @NonNull List<Object> payloads) {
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
							holder.contentText.setSelected(true);
							break;

						case 2:
							holder.contentText.setSelected(false);
							break;

						case 3:
							holder.contentText.requestFocus();
							break;
					}
				}
			}
		}
	}

	//---extended functions---
	//bind data to holder
	public void bindHolder(EpisodeHolder holder, int position) {
		//a single link shows the play text instead of the title
		holder.contentText.setText(items.size() <= 1 ? holder.contentText.getContext().getString(R.string.txt_play) : items.get(position).filmName);

		//check state
		boolean result = selectedPosition == position;
		// Recycled holders keep their old state, so the highlight is set again on every bind.
		holder.contentText.setSelected(result);
	}

	//---inner functions---
	public class EpisodeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
		//---members---
		public TextView contentText;

		//---override functions---
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				int position = getAdapterPosition();
				DetailActivity activity = ((DetailRefreshListener) clickListener).activity;
				// Only positions inside the activity's episode list start playback.
				if (position < activity.episodes.size()) {
					//unselect the previous item, focus and select the clicked one
					int lastPosition = activity.selectedEpisode;
					// -1 means no episode was selected before, so there is nothing to unselect.
					if (lastPosition != -1)
						activity.episodeAdapter.notifyItemChanged(lastPosition, 2);
					// Payload 3 focuses the clicked item and payload 1 highlights it; the old item
					// gets payload 2 first, so only one item stays highlighted.
					activity.episodeAdapter.notifyItemRangeChanged(position, 1, 3);
					activity.episodeAdapter.notifyItemRangeChanged(position, 1, 1);
					// Both the adapter field and the activity field are updated so that later full
					// binds and the next click agree on the selection.
					activity.episodeAdapter.selectedPosition = position;
					activity.selectedEpisode = position;

					//start playing
					PlayItem detail = activity.playItem;
					// The item's img is the database key for durations and episodes and is passed
					// to the player as KEY.
					String key = detail.img;
					boolean isMovie = detail.type.equals("movie");
					Intent intent = new Intent(activity, PlayActivity.class);
					intent.putExtra("IS_MOVIE", isMovie);
					intent.putExtra("NAME", activity.playItem.name);
					intent.putExtra("KEY", key);
					intent.putExtra("LINK_POSITION", position);
					// The raw ArrayList cast requires the episodes list to be an ArrayList at
					// runtime.
					intent.putParcelableArrayListExtra("LINKS", (ArrayList) activity.episodes);
					int[] array = AppState.database.getDurations(key);
					Arrays.toString(array);

					//resume from the last position of the last watched episode
					int percent = 0;
					// Resume only when a watched duration is stored, the key is among the recent
					// entries and the stored episode (1-based, index 1) is the clicked one. For
					// example, a total of 5400000 and a watched value of 2700000 give 50 percent,
					// so play resumes at 50 and a hint toast is shown. Anything at 99 percent or
					// more starts from 0.
					if (array[1] != 0 && AppState.database.hasRecent(key) && AppState.database.getEpisodes(key)[1] == position + 1) {
						int watched = array[1] * 100 / array[0];
						if (watched < 99) {
							AppUtils.showToast(activity, R.string.hint_play_from_last_position);
							percent = watched;
						}
					}
					intent.putExtra("PERCENT", percent);
					// Request code 1 identifies the result when PlayActivity returns.
					activity.startActivityForResult(intent, 1);
					activity.saveWatchProgress(position);
				}
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The highlight follows focus directly, not only through payloads.
			contentText.setSelected(hasFocus);

			if (focusListener != null) {
				int position = getAdapterPosition();
				DetailActivity activity = ((DetailDismissListener) focusListener).activity;
				// Only focus gains are recorded, so losing focus keeps the last focused position.
				if (hasFocus)
					activity.selectedEpisode = position;
			}
		}

		//---constructor---
		public EpisodeHolder(@NonNull View itemView) {
			super(itemView);
			//link
			contentText = itemView.findViewById(R.id.tv_content);
			//event
			contentText.setOnClickListener(this);
			contentText.setOnFocusChangeListener(this);
		}
	}

	//---interfaces---
	public interface EpisodeClickListener {
	}

	public interface EpisodeFocusListener {
	}
}
