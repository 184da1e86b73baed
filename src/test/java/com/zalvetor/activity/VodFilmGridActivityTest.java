/*
 * Checks the film grid in its two uses from the VOD home: the favourites synced from the account,
 * and the watch records made by playing two series episodes and closing the player. A long press
 * on a record asks in a dialog. The positive answer removed only the pressed record, and the
 * negative one left neither grid items nor database records.
 */
package com.zalvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.storage.AppConfig;

/** Film grids list favourite films and records; a long press on a record deletes one or all. */
@RunWith(RobolectricTestRunner.class)
public class VodFilmGridActivityTest {

    @Test
    public void favouritesAndRecordsWithDelete() {
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("Films");
        // the account's favourite film (synced at Home)
        VodSteps.click(home, "Favourite films");
        VodFilmGridActivity favourites = (VodFilmGridActivity) VodSteps.next(home);
        VodSteps.shows(favourites, "Quiet Lake");
        // Opening a favourite leads to the film detail.
        VodSteps.click(favourites, "Quiet Lake");
        assertTrue(VodSteps.next(favourites) instanceof VodFilmDetailActivity);

        // two records, made by playing and leaving the player
        for (String film : new String[]{"Harbour Days", "Mountain Inn"}) {
            VodSteps.click(home, "Series");
            VodCategoryActivity series = (VodCategoryActivity) VodSteps.next(home);
            VodSteps.click(series, film);
            VodFilmDetailActivity detail = (VodFilmDetailActivity) VodSteps.next(series);
            VodSteps.click(detail, "Part 2");
            ActivityController<VodPlayActivity> play = VodSteps.nextController(detail, VodPlayActivity.class);
            play.pause().stop().destroy();
        }
        VodSteps.click(home, "Records");
        VodFilmGridActivity records = (VodFilmGridActivity) VodSteps.next(home);
        VodSteps.shows(records, "Harbour Days");
        // Exactly two records, so opening the favourite's detail without playing added none.
        assertEquals(2, records.items.size());

        VodSteps.longClick(records, "Mountain Inn");
        VodSteps.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, records.items.size());
        assertEquals("Harbour Days", records.items.get(0).get("title"));
        VodSteps.longClick(records, "Harbour Days");
        VodSteps.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, records.items.size());
        // The database is empty as well, so the delete reached storage and not only the adapter's
        // list.
        assertEquals(0, AppConfig.database.getRecords("hwkdb", 50).size());
    }
}
