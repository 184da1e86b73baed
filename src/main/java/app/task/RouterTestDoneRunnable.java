/*
 * Runnable that restores a button after a router test, putting back the start-test label and
 * enabling it; it must run on the UI thread.
 */
package app.task;

import android.widget.Button;

import com.zalvolio.iptvgo.R;

public final class RouterTestDoneRunnable implements Runnable
{
	public final Button button;

	@Override
	public final void run()
	{
		Button b = this.button;
		b.setText(R.string.txt_router_start_test);
		b.setEnabled(true);
	}

	public RouterTestDoneRunnable(Button button)
	{
		this.button = button;
	}
}
