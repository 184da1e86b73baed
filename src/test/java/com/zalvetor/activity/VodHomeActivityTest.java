/*
 * Opens the VOD home through the login, home and apps screens, then clicks each tile or button.
 * For each one it checks which screen started and the extras that screen carries.
 */
package com.zalvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Apps -> the "hwk" product opens the VOD home with its type tiles and buttons. */
@RunWith(RobolectricTestRunner.class)
public class VodHomeActivityTest {

    @Test
    public void tilesAndButtonsOpenTheirScreens() {
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("Films");
        VodSteps.shows(home, "Directors");
        // Four type tiles.
        assertEquals(4, home.items.size());
        // tile pictures come from channelName + pic into the files directory
        VodSteps.until(() -> new File(home.getFilesDir(), "futv/pic/director.png").exists());

        VodSteps.click(home, "Actors");
        Activity people = VodSteps.next(home);
        assertTrue(people instanceof VodPeopleGridActivity);
        assertEquals("actor", people.getIntent().getStringExtra("TALENT_TYPE"));
        assertEquals("actor", people.getIntent().getStringExtra("VOD_TYPE"));

        VodSteps.click(home, "Movies");
        Activity category = VodSteps.next(home);
        assertTrue(category instanceof VodCategoryActivity);
        assertEquals("/futv/hwk/movie/types.xml", category.getIntent().getStringExtra("FILTER_URL"));

        VodSteps.click(home, "Favourite films");
        // Favourite films and Records open the same grid, told apart by CONTENT_TYPE 1 and 2.
        assertEquals(1, VodSteps.next(home).getIntent().getIntExtra("CONTENT_TYPE", -1));
        VodSteps.click(home, "Records");
        assertEquals(2, VodSteps.next(home).getIntent().getIntExtra("CONTENT_TYPE", -1));
        VodSteps.click(home, "Favourite people");
        assertTrue(VodSteps.next(home) instanceof VodPeopleGridActivity);
        VodSteps.click(home, "Search");
        assertTrue(VodSteps.next(home) instanceof VodSearchActivity);
    }
}
