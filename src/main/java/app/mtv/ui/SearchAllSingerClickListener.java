/*
 * Grid click handler on the search-all screen that opens the tapped singer's song screen. It wraps
 * the singer's map at that position in a FilmBrief and passes it as the "PEOPLE_MAP" extra to
 * MtvSearchSingerSongActivity.
 */
package app.mtv.ui;

import android.content.Intent;

import com.torranex.activity.MtvSearchAllActivity;
import com.torranex.activity.MtvSearchSingerSongActivity;

import app.data.FilmBrief;
import app.mtv.adapter.GridAdapter;

import java.util.Map;

public final class SearchAllSingerClickListener implements GridAdapter.OnItemClickListener {

    public final MtvSearchAllActivity activity;

    public SearchAllSingerClickListener(MtvSearchAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        MtvSearchAllActivity activity = this.activity;
        Map singer = activity.singerList.get(position);
        Intent intent = new Intent(activity, MtvSearchSingerSongActivity.class);
        intent.putExtra("PEOPLE_MAP", new FilmBrief(singer));
        activity.startActivity(intent);
    }
}
