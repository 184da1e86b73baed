package app.task;

import android.widget.Button;
import android.widget.TextView;

import com.zalvolio.iptvgo.activity.RouterListActivity;

import dnet.DualClient;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the executor. It fills and sorts activity.routers from the router list, then posts the
 * UI updates.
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
			JSONArray routerList = new JSONObject(data).getJSONArray("router_list");
			int len = routerList.length();
			for (int i = 0; i < len; i++)
			{
				JSONObject obj = routerList.getJSONObject(i);
				RouterListActivity.RouterEntry entry = new RouterListActivity.RouterEntry();
				entry.status = obj.getInt("roomid");
				entry.score = obj.getInt("completeness");
				entry.latency = obj.getInt("transmission");
				// The value is unused, but a missing score key still throws and ends the parse.
				obj.getInt("score");
				entry.address = obj.getString("addr");
				activity.routers.add(entry);
			}
			Collections.sort(activity.routers);
			activity.runOnUiThread(new RouterCountUpdater(activity, statusView, len));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Outside the try block, so the button is restored even after a JSON error.
		activity.runOnUiThread(new RouterTestDoneRunnable(testButton));
	}

	public RouterLoadTask(RouterListActivity activity, TextView statusView, Button testButton)
	{
		this.activity = activity;
		this.statusView = statusView;
		this.testButton = testButton;
	}
}
