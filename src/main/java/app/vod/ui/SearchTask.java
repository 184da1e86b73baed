/*
 * Runs one search off the UI thread. It builds a query URL from the database source, the
 * URL-encoded keyword, the activity's vod type and scope, and sends it through DualClient. A
 * status reply posts an error toast and re-enables input. A JSON reply is checked against the
 * keyword, and its talent and film arrays are turned into string maps. The task then posts a
 * refresh and either shows the no-result toast or opens the results screen with capped lists. A
 * malformed reply posts a reload task instead.
 */
package app.vod.ui;

import android.content.Intent;
import android.net.Uri;

import app.storage.AppConfig;

import com.zalvetor.activity.VodSearchActivity;
import com.zalvetor.activity.VodSearchResultActivity;

import dnet.DualClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchTask implements Runnable
{

	public SearchTask(final VodSearchActivity activity, final String keyword)
	{
		this.activity = activity;
		this.keyword = keyword;
	}

	public final VodSearchActivity activity;
	public final String            keyword;

	@Override
	public final void run()
	{
		// Uri.encode percent-escapes the keyword, so spaces or "&" in it cannot break the query
		// string.
		String url = String.format(Locale.ENGLISH, "%s?db=%s&keywords=%s&type=%s&scope=%d", AppConfig.vodSearchUrl, this.activity.dbSource, Uri.encode(this.keyword), this.activity.vodType, Integer.valueOf(this.activity.dbScope));
		String result = DualClient.icSearch(url);
		// Nothing is posted once the activity is destroyed, since the fetch may outlast it.
		if (this.activity.isDestroyed())
		{
			return;
		}
		// Results starting with "-" or "+" are status codes instead of data
		if (!result.startsWith("-") && !result.startsWith("+"))
		{
			try
			{
				JSONObject json = new JSONObject(result);
				// Ignore responses for an outdated keyword
				if (!json.getString("keywords").equals(this.keyword))
				{
					return;
				}
				// isNull is true for a missing key as well as an explicit null, so either case
				// gives an empty people list.
				JSONArray talentList = null;
				if (!json.isNull("talentlist"))
				{
					talentList = json.getJSONArray("talentlist");
				}
				ArrayList<Map<String, String>> peopleList = new ArrayList<>();
				for (int i = 0; talentList != null && i < talentList.length(); ++i)
				{
					JSONObject item = talentList.getJSONObject(i);
					// Each field is read with getString, so one missing field throws JSONException
					// and the whole reply goes to the catch block.
					String id       = item.getString("talentid");
					String talent   = item.getString("talent");
					String tag      = item.getString("tag");
					String pic      = item.getString("pic");
					String playXml  = item.getString("playxml");
					String source   = item.getString("source");
					Map<String, String> map = new HashMap<>();
					map.put("id", id);
					map.put("name", talent);
					map.put("tag", tag);
					map.put("pic", pic);
					// The play XML is stored as "filmurl" when productType is 0 and as "playurl"
					// otherwise.
					map.put(this.activity.productType == 0 ? "filmurl" : "playurl", playXml);
					map.put("source", source);
					peopleList.add(map);
				}
				JSONArray filmList = null;
				if (!json.isNull("filmlist"))
				{
					filmList = json.getJSONArray("filmlist");
				}
				ArrayList<Map<String, String>> filmList2 = new ArrayList<>();
				for (int i = 0; filmList != null && i < filmList.length(); ++i)
				{
					JSONObject item = filmList.getJSONObject(i);
					String filmId  = item.getString("filmid");
					String title   = item.getString("title");
					String pic     = item.getString("pic");
					String playXml = item.getString("playxml");
					String remark  = item.getString("remark");
					// "type" is optional and defaults to an empty string; the other film fields
					// are required.
					String vodType = "";
					if (item.has("type"))
					{ vodType = item.getString("type"); }
					Map<String, String> map = new HashMap<>();
					map.put("filmid", filmId);
					map.put("title", title);
					map.put("pic", pic);
					// playxml is stored under "playid", the key the detail screen's brief uses.
					map.put("playid", playXml);
					map.put("remark", remark);
					map.put("type", vodType);
					filmList2.add(map);
				}
				// The refresh is posted before the emptiness check, so it runs whether or not
				// results are shown.
				this.activity.runOnUiThread(new SearchRefreshTask(this.activity));
				if (peopleList.isEmpty() && filmList2.isEmpty())
				{
					this.activity.runOnUiThread(new NoSearchResultTask(this.activity));
					return;
				}
				Intent intent = new Intent(this.activity, VodSearchResultActivity.class);
				intent.putExtra("PRODUCT_TYPE", this.activity.productType);
				intent.putExtra("DB_SOURCE", this.activity.dbSource);
				intent.putExtra("DISPLAY_TYPE", this.activity.dbScope);
				// For example, 250 people are cut to the first 200. The subList view is copied
				// into a new ArrayList, so the extra holds a plain list.
				if (peopleList.size() > PEOPLE_COUNT_LIMIT)
				{ intent.putExtra("PEOPLE_LIST", new ArrayList<>(peopleList.subList(0, PEOPLE_COUNT_LIMIT))); }
				else
				{ intent.putExtra("PEOPLE_LIST", peopleList); }
				if (filmList2.size() > FILM_COUNT_LIMIT)
				{ intent.putExtra("FILM_LIST", new ArrayList<>(filmList2.subList(0, FILM_COUNT_LIMIT))); }
				else
				{ intent.putExtra("FILM_LIST", filmList2); }
				this.activity.startActivity(intent);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// This path posts SearchReloadTask and not SearchLoadingHider.
				this.activity.runOnUiThread(new SearchReloadTask(this.activity));
				return;
			}
		}
		else
		{
			// Both tasks run on the UI thread in posting order: first the toast, then the
			// re-enabled input.
			this.activity.runOnUiThread(new SearchNetworkErrorTask(this.activity, result));
			this.activity.runOnUiThread(new SearchLoadingHider(this.activity));
		}
	}

	/**
	 * These caps bound how many people and films the results screen receives.
	 */
	private final static int PEOPLE_COUNT_LIMIT = 200, FILM_COUNT_LIMIT = 500;

}
