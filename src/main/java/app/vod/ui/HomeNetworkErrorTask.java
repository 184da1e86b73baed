/*
 * Shows a toast on the home activity made of the check-network hint with the given message
 * appended directly. HomeTypeLoader posts it with the raw status reply.
 */
package app.vod.ui;

import com.zalvetor.activity.VodHomeActivity;
import com.zalvolio.iptvgo.R;

public final class HomeNetworkErrorTask implements Runnable
{

	public HomeNetworkErrorTask(final VodHomeActivity activity, final String message)
	{
		this.activity = activity;
		this.message = message;
	}

	public final VodHomeActivity activity;
	public final String          message;

	@Override
	public final void run()
	{
		app.util.AppUtils.showToast(this.activity, this.activity.getString(R.string.hint_check_network) + this.message);
	}

}
