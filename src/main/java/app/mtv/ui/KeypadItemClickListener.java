/*
 * Handles a press on an on-screen keypad key in the search activities. It derives the new query
 * text from the pressed entry, stores that text in the activity, shows it in the keyword view and
 * passes it to onSearchInput.
 */
package app.mtv.ui;

import android.text.TextUtils;
import android.widget.TextView;

import app.mtv.adapter.GridAdapter;

import com.torranex.activity.MtvBaseSearchActivity;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class KeypadItemClickListener implements GridAdapter.OnItemClickListener {

    public final MtvBaseSearchActivity activity;
    public final List keywords;
    public final TextView keywordView;

    public KeypadItemClickListener(MtvBaseSearchActivity activity, List list, TextView textView) {
        this.activity = activity;
        this.keywords = list;
        this.keywordView = textView;
    }

    @Override
    public void onItemClick(int position) {
        // Each keypad entry is a map that holds either a key string to append or an icon code; an
        // entry with neither is ignored.
        final Map map = (Map) keywords.get(position);
        String text;
        if (map.containsKey("key")) {
            text = activity.query + (String) map.get("key");
        } else {
            if (!map.containsKey("icon")) {
                return;
            }
            // icon 0 removes the last character, icon 1 clears the text
            final int icon = Integer.parseInt((String) Objects.requireNonNull(map.get("icon")));
            if (icon == 0) {
                // Backspace on an empty query changes nothing.
                if (TextUtils.isEmpty(activity.query)) {
                    return;
                }
                final String current = activity.query;
                // Drops the last character; the query AB becomes A.
                text = current.substring(0, current.length() - 1);
            } else if (icon == 1) {
                text = "";
            } else {
                return;
            }
        }
        activity.query = text;
        keywordView.setText(text);
        activity.onSearchInput(activity.query);
    }
}
