/*
 * Runs on the UI thread after SearchAllTask replaces the singer list. It refreshes the whole
 * singer grid and writes the new list size into the singer count text through a format string
 * resource.
 */
package app.mtv.ui;

import com.torranex.activity.MtvSearchAllActivity;
import com.zalvolio.iptvgo.R;

public final class SearchAllSingerCountUpdater implements Runnable {

    public final MtvSearchAllActivity activity;

    public SearchAllSingerCountUpdater(MtvSearchAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MtvSearchAllActivity activity = this.activity;
        activity.singerAdapter.notifyDataSetChanged();
        activity.singerCountView.setText(String.format(activity.getString(R.string.txt_mtv_singer_num), activity.singerList.size()));
    }

}
