/*
 * Runs on the UI thread after SearchAllTask replaces the song list. It refreshes the whole song
 * list view and writes the new list size into the song count text through a format string
 * resource.
 */
package app.mtv.ui;

import com.torranex.activity.MtvSearchAllActivity;
import com.zalvolio.iptvgo.R;

public final class SearchAllSongCountUpdater implements Runnable {

    public final MtvSearchAllActivity activity;

    public SearchAllSongCountUpdater(MtvSearchAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MtvSearchAllActivity activity = this.activity;
        activity.songAdapter.notifyDataSetChanged();
        activity.songCountView.setText(String.format(activity.getString(R.string.txt_mtv_song_num), activity.songList.size()));
    }

}
