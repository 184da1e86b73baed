/*
 * Loads the home screen's category list on a background thread. It builds the request URL from the
 * VOD host, the activity's root path, the stored credentials and fixed lang and ver values, then
 * fetches it with VideoClient. Parsed items are appended to the activity's list on the UI thread,
 * followed by a refresh. A status-code reply becomes a network-error toast instead.
 */
package app.vod.ui;

import com.zalvetor.activity.VodHomeActivity;

import app.songdata.XmlPageParser;
import app.vod.nav.PageResult;
import app.storage.AppConfig;

import dnet.VideoClient;

import java.util.Collection;
import java.util.Locale;

public final class HomeTypeLoader implements Runnable
{

	public HomeTypeLoader(final VodHomeActivity activity)
	{
		this.activity = activity;
	}

	public final VodHomeActivity activity;

	@Override
	public final void run()
	{
		// The version is boxed as an Integer so it can fill the %d slot; Locale.ENGLISH keeps the
		// digits ASCII on any device locale.
		String url = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d", AppConfig.vodHost + activity.rootUrl, AppConfig.userName, AppConfig.password, AppConfig.androidId, "cn", Integer.valueOf(506));
		String result = VideoClient.getStaticData(url);
		// The fetch blocks, so the activity may be gone by now; a destroyed activity gets neither
		// items nor a toast.
		if (this.activity.isDestroyed())
		{
			return;
		}
		// Results starting with "-" or "+" are status codes instead of data
		if (!result.startsWith("-") && !result.startsWith("+"))
		{
			PageResult parsedResult = XmlPageParser.parseResultPage(result, "Typelist", "Types");
			// A reply that fails to parse ends the task silently, with no toast and no refresh.
			if (parsedResult == null)
			{
				return;
			}
			// The list is changed only on the UI thread, and the refresh runs after addAll in the
			// same block, so it sees the new items.
			this.activity.runOnUiThread(() -> {
				this.activity.items.addAll((Collection) parsedResult.items);
				new HomeRefreshTask(this.activity).run();
			});
		}
		else
		{
			this.activity.runOnUiThread(new HomeNetworkErrorTask(this.activity, result));
		}
	}

}
