package com.zalvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Apps -> the "cr" product: types by tag open genre, people and film grids in their type-0 form. */
@RunWith(RobolectricTestRunner.class)
public class VodTypeGridActivityTest {

    @Test
    public void typesOpenGenresPeopleAndFilms() {
        VodTypeGridActivity types = (VodTypeGridActivity) VodSteps.product("Classics");
        assertEquals(0, types.productType);
        VodSteps.shows(types, "All films");

        VodSteps.click(types, "Genres");
        VodGenreGridActivity genres = (VodGenreGridActivity) VodSteps.next(types);
        VodSteps.shows(genres, "Drama");
        VodSteps.click(genres, "Drama");
        Activity films = VodSteps.next(genres);
        VodSteps.shows(films, "Paper Moon");
        VodSteps.click(films, "Paper Moon");
        VodFilmDetailActivity detail = (VodFilmDetailActivity) VodSteps.next(films);
        VodSteps.shows(detail, "Mei Qi");
        // a type-0 film plays as a whole through the dual client
        VodSteps.click(detail, "Play");
        VodPlayActivity play = VodSteps.nextController(detail, VodPlayActivity.class).get();
        VodSteps.until(() -> play.useDualClient && play.player.isPlaying());

        VodSteps.click(types, "Actresses");
        Activity people = VodSteps.next(types);
        assertTrue(people instanceof VodPeopleGridActivity);
        VodSteps.shows(people, "Mei Qi");

        VodSteps.click(types, "All films");
        VodSteps.shows(VodSteps.next(types), "Happy Day");

        // the side panel's "Records" entry opens the records of this product
        VodSteps.click(types, "Records");
        assertEquals(2, VodSteps.next(types).getIntent().getIntExtra("CONTENT_TYPE", -1));
    }
}
