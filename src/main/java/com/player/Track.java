package com.player;

import app.player.TrackInfo;

/** The same track record as app.player.TrackInfo, under this version's name. */
public class Track extends TrackInfo {
    public Track(int id, String label, String selected) {
        super(id, label, selected);
    }
}
