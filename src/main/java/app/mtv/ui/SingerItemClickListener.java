/*
 * Opens the song list of a clicked singer. The singer's map from the activity's list is wrapped in
 * a FilmBrief and passed to MtvSearchSingerSongActivity as the PEOPLE_MAP extra.
 */
package app.mtv.ui;

import android.content.Intent;

import app.data.FilmBrief;
import app.mtv.adapter.GridAdapter;

import com.torranex.activity.MtvSearchSingerActivity;
import com.torranex.activity.MtvSearchSingerSongActivity;

import java.util.Map;

public final class SingerItemClickListener implements GridAdapter.OnItemClickListener {

    public final MtvSearchSingerActivity activity;

    public SingerItemClickListener(MtvSearchSingerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        final Map map = activity.singerList.get(position);
        final Intent intent = new Intent(activity, MtvSearchSingerSongActivity.class);
        final FilmBrief filmBrief = new FilmBrief(map);
        // Because putExtra takes the FilmBrief as an extra, FilmBrief must be Serializable or
        // Parcelable; the receiving screen reads it under PEOPLE_MAP.
        intent.putExtra("PEOPLE_MAP", filmBrief);
        activity.startActivity(intent);
    }
}
