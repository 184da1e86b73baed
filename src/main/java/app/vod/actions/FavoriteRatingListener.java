/*
 * Mirrors focus in the favourites grid into the adapter. A gain stores the item position in
 * focusPosition, and a loss resets it to -1.
 */
package app.vod.actions;

import com.prinolix.activity.FavoriteActivity;

import app.vod.adapter2.MovieAdapter;

public final class FavoriteRatingListener implements MovieAdapter.MovieFocusListener
{
    public final FavoriteActivity activity;

    public FavoriteRatingListener(FavoriteActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemFocusChange(int position, boolean isFocused)
    {
        final FavoriteActivity activity = this.activity;
        // The final value depends on event order: a gain on another item that arrives after this
        // loss overwrites the -1.
        if (isFocused)
            activity.favoriteAdapter.focusPosition = position;
        else
            activity.favoriteAdapter.focusPosition = -1;
    }
}
