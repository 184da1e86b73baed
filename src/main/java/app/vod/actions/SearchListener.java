/*
 * Keyboard listener type from KeyboardAdapter, tied to one SearchActivity held in a final field.
 */
package app.vod.actions;

import com.prinolix.activity.SearchActivity;

import app.vod.adapter2.KeyboardAdapter;

public final class SearchListener implements KeyboardAdapter.KeyboardListener
{
    public final SearchActivity activity;

    public SearchListener(SearchActivity activity)
    {
        this.activity = activity;
    }

}
