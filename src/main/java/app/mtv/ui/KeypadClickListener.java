/*
 * Handles taps on the play screen's keypad grid. Items with "key" append their text to the search
 * keyword; items with "icon" 0 delete the last character and "icon" 1 clears it. After each
 * change, the input field shows the new keyword and a search runs with it.
 */
package app.mtv.ui;

import android.text.TextUtils;

import app.mtv.adapter.GridAdapter;

import com.torranex.activity.MtvPlayActivity;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class KeypadClickListener implements GridAdapter.OnItemClickListener {

    public final MtvPlayActivity activity;
    public final List items;

    public KeypadClickListener(MtvPlayActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(int position) {
        MtvPlayActivity activity = this.activity;
        Map item = (Map) this.items.get(position);
        if (item.containsKey("key")) {
            activity.searchKeyword += (String) item.get("key");
        } else if (item.containsKey("icon")) {
            // Icons other than 0 and 1, and items with neither entry, return without touching the
            // field or starting a search.
            switch (Integer.parseInt((String) Objects.requireNonNull(item.get("icon")))) {
                case 0:
                    // Backspace
                    if (TextUtils.isEmpty(activity.searchKeyword))
                        return;
                    String keyword = activity.searchKeyword;
                    activity.searchKeyword = keyword.substring(0, keyword.length() - 1);
                    break;
                case 1:
                    // Clear
                    activity.searchKeyword = "";
                    break;
                default:
                    return;
            }
        } else {
            return;
        }
        activity.inputText.setText(activity.searchKeyword);
        activity.search(activity.searchKeyword);
    }

}
