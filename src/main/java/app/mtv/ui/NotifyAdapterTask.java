/*
 * Runnable that tells a SongAdapter its whole data set changed. FetchPlayUrlTask runs it on the UI
 * thread after appending songs.
 */
package app.mtv.ui;

import app.mtv.adapter.SongAdapter;

public final class NotifyAdapterTask implements Runnable {

    public final SongAdapter searchAdapter;

    public NotifyAdapterTask(SongAdapter searchAdapter) {
        this.searchAdapter = searchAdapter;
    }

    @Override
    public void run() {
        searchAdapter.notifyDataSetChanged();
    }
}
