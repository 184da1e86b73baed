/*
 * Types on SearchActivity's on-screen keyboard, a list whose letter keys begin at position 2, then
 * checks the result list, the count label and the poster, and opens the found title's detail. It
 * then clicks key 0 once for each of the two letters typed, types Z and expects the search started
 * from key 29 to return nothing.
 */
package com.prinolix;

import android.widget.TextView;

import com.prinolix.activity.CategoryActivity;
import com.prinolix.activity.DetailActivity;
import com.prinolix.activity.SearchActivity;
import com.zalvolio.iptvgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The on-screen keyboard builds "BH", its result shows with poster and opens the detail; "Z" finds 0. */
    @Test
    public void searchesByKeyboard() {
        CategoryActivity category = Vod.open();
        category.findViewById(R.id.vg_search).performClick();
        SearchActivity search = (SearchActivity) Vod.next(category);
        type(search, 'B', 'H');
        assertEquals("BH", search.searchInput.getText().toString());
        // Key 1 is clicked after typing to run the search for "BH".
        Vod.click(search, search.keyboardList, 1, 0);
        Vod.until(() -> !search.searchResults.isEmpty());
        assertEquals("Blue Harbour", search.searchResults.get(0).name);
        assertEquals("1 results", ((TextView) search.findViewById(R.id.tv_search_result_count)).getText().toString());
        Vod.until(() -> new File(search.getFilesDir(), "movie/m001/m001.jpg").exists());

        Vod.click(search, search.resultList, 0, 0);
        DetailActivity detail = (DetailActivity) Vod.next(search);
        Vod.until(() -> detail.playItem != null);
        assertEquals("Blue Harbour", detail.playItem.name);

        // Key 0 is clicked once for each of the two letters in "BH" before Z is typed.
        Vod.click(search, search.keyboardList, 0, 0);
        Vod.click(search, search.keyboardList, 0, 0);
        type(search, 'Z');
        Vod.click(search, search.keyboardList, 29, 0);
        Vod.until(() -> search.searchResults.isEmpty());
        // The count label is checked after a further 200 ms, once the empty result has been shown.
        Vod.run(200);
        assertEquals("0 results", ((TextView) search.findViewById(R.id.tv_search_result_count)).getText().toString());
    }

    /**
     * Maps a capital letter to its keyboard position as letter - 'A' + 2: 'B' is 3, 'H' is 9 and
     * 'Z' is 27.
     */
    private static void type(SearchActivity search, char... letters) {
        for (char letter : letters)
            Vod.click(search, search.keyboardList, letter - 'A' + 2, 0);
    }
}
