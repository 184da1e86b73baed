package com.prinolix;

import android.view.View;
import android.widget.TextView;

import com.prinolix.activity.CategoryActivity;
import com.prinolix.activity.DetailActivity;
import com.prinolix.activity.FavoriteActivity;
import com.zalvolio.iptvgo.R;

import app.cache.AppState;
import device.Device;
import dnet.DualClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** A title opens its detail: poster, texts and one play button for its single episode. */
    @Test
    public void showsTitleDetail() {
        CategoryActivity category = Vod.open();
        Vod.click(category, category.briefList, 0, R.id.vg_name);
        DetailActivity detail = (DetailActivity) Vod.next(category);
        Vod.until(() -> detail.playItem != null);
        Device.show(detail);
        List<String> texts = Device.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Blue Harbour", "Director: Ida Ko",
                "Actors: Ann Lee", "Released: 2024", "Genre: HD", "Blue Harbour, a stand-in catalogue title.", "Play")));
        assertEquals(1, detail.episodes.size());
        assertTrue(new File(detail.getFilesDir(), "movie/m001/m001.jpg").exists());
    }

    /** The heart adds and removes the title; the favourites screen lists it or shows its hint. */
    @Test
    public void togglesFavourite() {
        CategoryActivity category = Vod.open();
        DetailActivity detail = Vod.cityStories(category);
        String img = detail.brief.img;
        assertFalse(AppState.database.hasFavorite(img));

        detail.findViewById(R.id.vg_fav).performClick();
        assertTrue(AppState.database.hasFavorite(img));
        // and the account's favourites on the server follow, under the poster's name (t001)
        Vod.until(() -> DualClient.icPData(AppState.pdataUrl + "?which=1&side=download", 1).contains("\"t001\""));
        category.findViewById(R.id.vg_favorite).performClick();
        FavoriteActivity favorites = (FavoriteActivity) Vod.next(category);
        assertTrue(favorites.favorites.stream().anyMatch(brief -> brief.name.equals("City Stories")));
        assertTrue(Device.texts(favorites).contains("Episodes 2"));

        // every favourite (the one synced at login too) is opened from the list and its heart removes it
        for (int i = favorites.favorites.size() - 1; i >= 0; i--) {
            Vod.click(favorites, favorites.findViewById(R.id.rv_record), i, R.id.vg_name);
            DetailActivity opened = (DetailActivity) Vod.next(favorites);
            assertTrue(opened.favorite);
            opened.findViewById(R.id.vg_fav).performClick();
        }
        assertFalse(AppState.database.hasFavorite(img));
        Vod.until(() -> !DualClient.icPData(AppState.pdataUrl + "?which=1&side=download", 1).contains("\"t001\""));
        category.findViewById(R.id.vg_favorite).performClick();
        FavoriteActivity empty = (FavoriteActivity) Vod.next(category);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_hint_no_item).getVisibility());
    }
}
