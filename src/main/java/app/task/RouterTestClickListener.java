/*
 * Starts a router test on click. It empties the activity's router list, refreshes the adapter and
 * clears the status text. It then shows the testing label on the button, disables it and submits a
 * RouterLoadTask to the activity's executor, which re-enables the button when the load ends.
 */
package app.task;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.RouterListActivity;

public final class RouterTestClickListener implements View.OnClickListener
{
	public final RouterListActivity activity;
	public final TextView statusView;
	public final Button testButton;

	@Override
	public final void onClick(View v)
	{
		RouterListActivity activity = this.activity;
		TextView statusView = this.statusView;
		Button testButton = this.testButton;
		activity.routers.clear();
		activity.adapter.notifyDataSetChanged();
		statusView.setText("");
		testButton.setText(R.string.txt_router_testing);
		// The button stays disabled until RouterTestDoneRunnable runs, so a second load cannot be
		// started meanwhile.
		testButton.setEnabled(false);
		activity.executorService.submit(new RouterLoadTask(activity, statusView, testButton));
	}

	public RouterTestClickListener(RouterListActivity activity, TextView statusView, Button testButton)
	{
		this.activity = activity;
		this.statusView = statusView;
		this.testButton = testButton;
	}
}
