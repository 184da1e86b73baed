/*
 * Walks from the VOD home through the Movies category into the detail of film hm1, then checks its
 * text fields and cached poster. It toggles the favourite and watches both the local database and
 * the account's favourites downloaded from the server. The play intents show how the selection and
 * PERCENT are chosen: with no record the first episode is selected and play starts at 0. With a
 * record only the recorded episode resumes, and a record at 99 starts over.
 */
package com.zalvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvolio.iptvgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.storage.AppConfig;
import dnet.DualClient;

/** The film detail shows the film, its episodes and poster, toggles the favourite and opens the player. */
@RunWith(RobolectricTestRunner.class)
public class VodFilmDetailActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsFilmTogglesFavouriteAndOpensPlayer() {
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("Films");
        VodSteps.click(home, "Movies");
        VodCategoryActivity category = (VodCategoryActivity) VodSteps.next(home);
        VodSteps.click(category, "Silver Road");
        VodFilmDetailActivity detail = (VodFilmDetailActivity) VodSteps.next(category);
        VodSteps.shows(detail, "Part 3");
        assertEquals("Silver Road", VodSteps.text(detail, R.id.tv_title));
        assertEquals("Ann Lee", VodSteps.text(detail, R.id.tv_actor));
        assertTrue(VodSteps.text(detail, R.id.tv_description).startsWith("Director: Ida Ko"));
        // The poster appears later, so the test waits for the file under futv/pic.
        VodSteps.until(() -> new File(detail.getFilesDir(), "futv/pic/hm1.png").exists());

        // The film starts unfavoured, so the first click sets the favourite and the second clears
        // it.
        assertFalse(AppConfig.database.isFavoriteFilm("hwkdb", "hm1"));
        detail.findViewById(R.id.vg_fav).performClick();
        VodSteps.until(() -> AppConfig.database.isFavoriteFilm("hwkdb", "hm1"));
        // and the account's favourites on the server follow
        VodSteps.until(() -> DualClient.icPData(AppConfig.pdataUrl + "?which=1&side=download", 1).contains("\"hm1\""));
        detail.findViewById(R.id.vg_fav).performClick();
        VodSteps.until(() -> !AppConfig.database.isFavoriteFilm("hwkdb", "hm1"));
        VodSteps.until(() -> !DualClient.icPData(AppConfig.pdataUrl + "?which=1&side=download", 1).contains("\"hm1\""));

        // with no record yet the selection is on the first episode
        VodSteps.until(() -> detail.episodeAdapter.selectedPosition == 0);
        VodSteps.click(detail, "Part 2");
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once and later reads see only newer starts.
        Intent play = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(VodPlayActivity.class.getName(), play.getComponent().getClassName());
        // Part 2 is index 1; with no record PERCENT is 0.
        assertEquals(1, play.getIntExtra("EPISODE_POSITION", -1));
        assertEquals(2, ((List<Map<String, String>>) play.getSerializableExtra("EPISODE_LIST")).size());
        assertEquals(0, play.getIntExtra("PERCENT", -1));
        // Clicking an episode also moves the selection to it.
        assertEquals(1, detail.episodeAdapter.selectedPosition);
    }

    @Test
    public void opensAtTheWatchedEpisodeWhichAloneResumesUnlessFinished() {
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("Films");
        VodSteps.click(home, "Movies");
        VodCategoryActivity category = (VodCategoryActivity) VodSteps.next(home);
        // the player left Part 3 at 40 %
        AppConfig.database.addRecord("hwkdb", 1, "hm1", "Silver Road", "", "", "", "", 40, 2, System.currentTimeMillis());
        VodSteps.click(category, "Silver Road");
        VodFilmDetailActivity detail = (VodFilmDetailActivity) VodSteps.next(category);
        VodSteps.shows(detail, "Part 3");
        VodSteps.until(() -> detail.episodeAdapter.selectedPosition == 2);

        VodSteps.click(detail, "Part 3");
        assertEquals(40, Shadows.shadowOf(detail).getNextStartedActivity().getIntExtra("PERCENT", -1));
        VodSteps.click(detail, "Part 1");
        // An episode other than the recorded one starts at 0.
        assertEquals(0, Shadows.shadowOf(detail).getNextStartedActivity().getIntExtra("PERCENT", -1));
        // 99 % counts as finished: it starts over
        AppConfig.database.updateRecord("hwkdb", "hm1", 99, 2, "", System.currentTimeMillis());
        VodSteps.click(detail, "Part 3");
        assertEquals(0, Shadows.shadowOf(detail).getNextStartedActivity().getIntExtra("PERCENT", -1));
    }
}
