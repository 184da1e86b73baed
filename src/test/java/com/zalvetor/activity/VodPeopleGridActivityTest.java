/*
 * Opens the actors grid from the VOD home and toggles Bo Chen's favourite by long press. After
 * each toggle it checks the in-memory key set, the fav_people table and the server's copy. A click
 * on a person opens a film grid with their films. The favourite people screen lists Ann Lee,
 * synced from the account.
 */
package com.zalvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.storage.AppConfig;
import dnet.DualClient;

/** The people grid lists a link's people, opens their films, and a long press toggles the favourite. */
@RunWith(RobolectricTestRunner.class)
public class VodPeopleGridActivityTest {

    @Test
    public void listsPeopleTogglesFavouriteAndOpensFilms() {
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("Films");
        VodSteps.click(home, "Actors");
        VodPeopleGridActivity people = (VodPeopleGridActivity) VodSteps.next(home);
        VodSteps.shows(people, "Bo Chen");
        // All people fit on one page.
        assertEquals("1 / 1", VodSteps.text(people, com.zalvolio.iptvgo.R.id.tv_page));

        VodSteps.longClick(people, "Bo Chen");
        // The key joins hwkdb and the person id p2 with an underscore, the same form stored in
        // fav_people's main column.
        assertTrue(AppConfig.recordKeys.contains("hwkdb_p2"));
        assertEquals(1, count("select * from fav_people where main = 'hwkdb_p2'"));
        // and the account's favourites on the server follow
        VodSteps.until(() -> DualClient.icPData(AppConfig.pdataUrl + "?which=1&side=download", 1).contains("\"p2\""));
        VodSteps.longClick(people, "Bo Chen");
        assertFalse(AppConfig.recordKeys.contains("hwkdb_p2"));
        assertEquals(0, count("select * from fav_people where main = 'hwkdb_p2'"));
        // Removal also reaches the server's favourites, which follow later, hence the wait.
        VodSteps.until(() -> !DualClient.icPData(AppConfig.pdataUrl + "?which=1&side=download", 1).contains("\"p2\""));

        VodSteps.click(people, "Ann Lee");
        Activity films = VodSteps.next(people);
        assertTrue(films instanceof VodFilmGridActivity);
        VodSteps.shows(films, "Harbour Days");

        // favourite people (synced from the account at Home: p1)
        VodSteps.click(home, "Favourite people");
        VodSteps.shows(VodSteps.next(home), "Ann Lee");
    }

    /**
     * Returns the number of rows the query yields; try-with-resources closes the cursor on return.
     */
    static int count(String sql) {
        try (Cursor cursor = AppConfig.database.getReadableDatabase().rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }
}
