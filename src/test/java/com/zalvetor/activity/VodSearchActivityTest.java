/*
 * Types on the on-screen keyboard by clicking letter keys, and uses the icon keys by their adapter
 * position. A search for QZ finds nothing and only shows a toast. Clearing and then searching for
 * S opens the result screen, whose film opens the detail.
 */
package com.zalvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The on-screen keyboard builds the keyword; hits open the result screen, no hit shows a hint. */
@RunWith(RobolectricTestRunner.class)
public class VodSearchActivityTest {

    @Test
    public void keyboardSearchOpensResultsOrHint() {
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("Films");
        VodSteps.click(home, "Search");
        VodSearchActivity search = (VodSearchActivity) VodSteps.next(home);

        VodSteps.click(search, "Q");
        VodSteps.click(search, "Z");
        assertEquals("QZ", search.searchInput.getText().toString());
        key(search, 38);
        // With no hit the search screen stays and only the toast appears.
        VodSteps.until(() -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));

        // Clear empties the keyword, so the next search is for S alone.
        key(search, 37);
        VodSteps.click(search, "S");
        key(search, 38);
        VodSearchResultActivity result = (VodSearchResultActivity) VodSteps.next(search);
        VodSteps.shows(result, "Silver Road");
        assertTrue(result.filmList.size() > 0);

        VodSteps.click(result, "Silver Road");
        assertTrue(VodSteps.next(result) instanceof VodFilmDetailActivity);
    }

    /** The icon keys after the 36 letters and digits: 36 delete, 37 clear, 38 search. */
    private static void key(VodSearchActivity search, int position) {
        // findViewHolderForAdapterPosition gives null for a key whose holder is not bound, so the
        // position must be laid out on screen.
        RecyclerView keyboard = search.findViewById(R.id.rv_keyboard);
        keyboard.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
