/*
 * Fetches the router list from DualClient off the UI thread and parses the router_list array into
 * RouterEntry objects. It then posts two runnables to the UI thread: one appends the entries and
 * refreshes the count, the other restores the test button. The button reset is posted even when
 * parsing fails.
 */
package app.task;

import android.widget.Button;
import android.widget.TextView;

import com.zalvolio.iptvgo.activity.RouterListActivity;

import dnet.DualClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the executor. It sorts the router list, then fills activity.routers and updates the UI
 * on the UI thread.
 */
public final class RouterLoadTask implements Runnable
{
	public final RouterListActivity activity;
	public final TextView statusView;
	public final Button testButton;

	@Override
	public final void run()
	{
		RouterListActivity activity = this.activity;
		TextView statusView = this.statusView;
		Button testButton = this.testButton;
		String data = DualClient.getRouterList();
		try
		{
			// A missing key or a wrong value type throws JSONException and drops the whole batch,
			// so a partly parsed list is never shown.
			JSONArray routerList = new JSONObject(data).getJSONArray("router_list");
			int len = routerList.length();
			final List<RouterListActivity.RouterEntry> loaded = new ArrayList<>();
			for (int i = 0; i < len; i++)
			{
				JSONObject obj = routerList.getJSONObject(i);
				RouterListActivity.RouterEntry entry = new RouterListActivity.RouterEntry();
				entry.roomId = obj.getInt("roomid");
				entry.completeness = obj.getInt("completeness");
				entry.transmission = obj.getInt("transmission");
				obj.getInt("score");
				entry.address = obj.getString("addr");
				loaded.add(entry);
			}
			// The sort uses RouterEntry's natural ordering and is done on the worker thread, so
			// the UI thread only appends.
			Collections.sort(loaded);
			activity.runOnUiThread(() -> {
				activity.routers.addAll(loaded);
				// The count shown is the JSON array length, which equals the number of entries
				// added because any failure skips this runnable.
				new RouterCountUpdater(activity, statusView, len).run();
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Posted after the load runnable, so on the UI thread the routers appear before the button
		// is re-enabled.
		activity.runOnUiThread(new RouterTestDoneRunnable(testButton));
	}

	public RouterLoadTask(RouterListActivity activity, TextView statusView, Button testButton)
	{
		this.activity = activity;
		this.statusView = statusView;
		this.testButton = testButton;
	}
}
