/*
 * Drives an on-screen search keyboard. Items with "key" append text to the activity's keyword.
 * Items with "icon" act as edit commands. Any change is written both to activity.keyword and to
 * the input box, so the two stay in step.
 */
package app.vod.ui;

import android.text.TextUtils;

import app.vod.adapter.BaseVodAdapter;

import com.zalvetor.activity.VodSearchActivity;

import java.util.List;
import java.util.Map;

public final class KeywordPickListener implements BaseVodAdapter.OnItemClickListener
{

	public KeywordPickListener(final VodSearchActivity activity, final List items)
	{
		this.activity = activity;
		this.items = items;
	}

	public final VodSearchActivity activity;
	public final List              items;

	@Override
	public final void onItemClick(int index)
	{
		Map<String, String> item = (Map<String, String>) this.items.get(index);
		String keyword;
		if (item.containsKey("key"))
		{
			// For example, keyword "AB" and key "C" give "ABC".
			keyword = this.activity.keyword + item.get("key");
		}
		else
		{
			if (!item.containsKey("icon"))
			{
				// Items with neither "key" nor "icon" do nothing.
				return;
			}
			// Icon keys: 0 deletes the last character, 1 clears, 2 starts the search
			switch (Integer.parseInt(item.get("icon")))
			{
				case 0:
					// An empty keyword makes delete a no-op, which avoids substring(0, -1).
					if (TextUtils.isEmpty(this.activity.keyword))
					{
						return;
					}
					// For example, "ABC" becomes "AB".
					keyword = this.activity.keyword.substring(0, this.activity.keyword.length() - 1);
					break;
				case 1:
					keyword = "";
					break;
				case 2:
					// Search uses the current keyword as it stands and returns without touching
					// the text.
					this.activity.search(this.activity.keyword);
					return;
				// Unknown icon numbers are ignored; a non-numeric icon value throws
				// NumberFormatException from parseInt above.
				default:
					return;
			}
		}
		this.activity.keyword = keyword;
		this.activity.searchInput.setText(keyword);
	}

}
