/*
 * Long-press handler that opens a two-choice dialog for the pressed film. One choice deletes just
 * that record, bound to the pressed position; the other clears every record of the source. Each
 * press builds fresh listeners, so the delete-one choice always carries the position just pressed.
 */
package app.vod.ui;

import com.zalvetor.activity.VodFilmGridActivity;
import com.zalvolio.iptvgo.R;

import app.vod.adapter.BaseVodAdapter;
import app.util.AppUtils;

public final class FilmGridItemLongClickListener implements BaseVodAdapter.OnItemLongClickListener {
    public final VodFilmGridActivity activity;

    public FilmGridItemLongClickListener(VodFilmGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemLongClick(int position) {
        AppUtils.showChoiceDialog(activity, "", activity.getString(R.string.hint_vod_action),
                activity.getString(R.string.hint_vod_delete_one), activity.getString(R.string.hint_vod_delete_all),
                new FilmGridDeleteOneListener(activity, position), new FilmGridClearRecordListener(activity));
    }
}
