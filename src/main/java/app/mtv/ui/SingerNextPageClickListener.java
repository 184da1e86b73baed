/*
 * Click listener that calls changePage(1) on the singer search activity; the previous-page
 * listener passes -1 and SingerFirstPageTask passes 0.
 */
package app.mtv.ui;

import android.view.View;

import com.torranex.activity.MtvSearchSingerActivity;

public final class SingerNextPageClickListener implements View.OnClickListener {

    public final MtvSearchSingerActivity activity;

    public SingerNextPageClickListener(MtvSearchSingerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changePage(1);
    }
}
