/*
 * Holds the SearchActivity passed to its constructor as its listener for clicks on search results.
 */
package app.vod.actions;

import com.prinolix.activity.SearchActivity;

import app.vod.adapter2.SearchResultAdapter;

public final class SearchListenerAdapter implements SearchResultAdapter.SearchResultClickListener {
    public final SearchActivity activity;

    public SearchListenerAdapter(SearchActivity activity) {
        this.activity = activity;
    }
}
