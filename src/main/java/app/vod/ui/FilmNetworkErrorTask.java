/*
 * Shows a toast on the detail activity made of the check-network hint string with the given
 * message appended directly, with no separator between them.
 */
package app.vod.ui;

import com.zalvetor.activity.VodFilmDetailActivity;
import com.zalvolio.iptvgo.R;

public final class FilmNetworkErrorTask implements Runnable
{

	public FilmNetworkErrorTask(final VodFilmDetailActivity activity, final String message)
	{
		this.activity = activity;
		this.message = message;
	}

	public final VodFilmDetailActivity activity;
	public final String                message;

	@Override
	public final void run()
	{
		app.util.AppUtils.showToast(this.activity, this.activity.getString(R.string.hint_check_network) + this.message);
	}

}
