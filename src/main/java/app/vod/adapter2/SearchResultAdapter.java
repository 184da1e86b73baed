/*
 * Shows search results with their title, actor, release date, genre and poster. A missing poster
 * file is downloaded and reported to the shared handler with the row position. Clicking a result
 * builds a Brief from the SearchActivity's searchResults entry and opens DetailActivity with it.
 * Highlight and focus change only through Integer payloads 1 to 3.
 */
package app.vod.adapter2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinolix.activity.DetailActivity;
import com.prinolix.activity.SearchActivity;
import com.zalvolio.iptvgo.R;

import app.net.download.Downloader;
import app.text.TextHelper;
import app.vod.actions.SearchListenerAdapter;
import app.cache.AppState;
import app.model2.Brief;
import app.model2.SearchItem;

import java.io.File;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {
	//---members---
	public final List<SearchItem> items;

	public final Handler handler;

	public SearchResultClickListener clickListener;

	//---constructor---
	public SearchResultAdapter(List<SearchItem> items, Handler handler) {
		this.items = items;
		this.handler = handler;
	}

	//---common functions---
	@Override
	public int getItemCount() {
		return items.size();
	}

	@NonNull
	@Override
	public SearchResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = TextHelper.inflateView(parent, R.layout.layout_item_vod_search_result, parent, false);
		SearchResultHolder holder = new SearchResultHolder(view);

		//adapt height
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Only the height is set, to half the parent, so the width comes from the item layout.
		params.height = parent.getHeight() / 2;

		holder.itemView.setLayoutParams(params);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull SearchResultHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public void onBindViewHolder(@NonNull SearchResultHolder holder, int position, @NonNull List<Object> payloads) {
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
							break;

						case 2:
							holder.rootLayout.setSelected(false);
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
	public void bindHolder(SearchResultHolder holder, int position) {
		SearchItem item = items.get(position);
		holder.titleText.setText(item.name);
		holder.actorText.setText(item.actor);
		holder.releaseDateText.setText(item.releaseDate);
		holder.genreText.setText(item.genre);

		//poster
		File file = new File(holder.posterView.getContext().getFilesDir(), item.posterFile);
		if (file.exists()) {
			Glide.with(holder.posterView.getContext()).load(file).into(holder.posterView);
		} else {
			// A recycled holder may still show another result's poster, so it is cleared before
			// the download starts.
			Glide.with(holder.posterView.getContext()).clear(holder.posterView);
			holder.posterView.setImageDrawable(null);
			String url = item.posterUrl;
			Handler posterHandler = handler;
			// This obtainMessage(what, obj) form boxes the position into obj as an Integer, unlike
			// MovieAdapter, which puts it in arg1.
			Message message = posterHandler.obtainMessage(1, position);

			Downloader.download(url, file, posterHandler, message);
		}
	}

	//---inner functions---
	public class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
		//---members---
		public ViewGroup rootLayout;
		public TextView titleText;
		public TextView actorText;
		public TextView releaseDateText;
		public TextView genreText;
		public ImageView posterView;

		//---override functions---
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				int position = getAdapterPosition();
				SearchActivity activity = ((SearchListenerAdapter) clickListener).activity;
				activity.selectedIndex = position;
				int selected = activity.selectedIndex;
				// The item is read from the activity's searchResults, not from this adapter's
				// items, so both lists must stay in the same order.
				SearchItem item = activity.searchResults.get(selected);

				//convert to a brief for the detail page
				Brief brief = new Brief();
				brief.name = item.name;
				String category = brief.category = item.category;
				// The content type is looked up in AppState.stringCache by the category name and
				// may be null if that category is not cached.
				brief.type = AppState.stringCache.get(category);
				brief.posterUrl = item.posterUrl;
				brief.posterName = item.posterFile;
				// The description travels in the Brief's url field and the search key in img, the
				// field other adapters use as the database key.
				brief.url = item.description;
				brief.img = item.key;
				Intent intent = new Intent(activity, DetailActivity.class);
				intent.putExtra("BRIEF", brief);
				activity.startActivity(intent);
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}

		//---constructor---
		public SearchResultHolder(@NonNull View itemView) {
			super(itemView);
			//link
			rootLayout = itemView.findViewById(R.id.root);
			//event
			rootLayout.setOnClickListener(this);
			rootLayout.setOnFocusChangeListener(this);

			titleText = itemView.findViewById(R.id.tv_title);
			actorText = itemView.findViewById(R.id.tv_actor);
			releaseDateText = itemView.findViewById(R.id.tv_releasedate);
			genreText = itemView.findViewById(R.id.tv_genre);
			posterView = itemView.findViewById(R.id.iv_poster);
		}
	}

	//---interfaces---
	public interface SearchResultClickListener {
	}
}
