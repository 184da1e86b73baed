/*
 * Defines the playback contract shared by the mpv and system players, plus the integer message
 * codes they post to a Handler for the caller.
 */
package com.player;

import java.util.List;
import java.util.Map;

public interface Player {
    /**
     * Sent as Handler message what values through sendEmptyMessage; each implementation posts only
     * the codes its engine reports.
     */
    int SURFACE_CREATED = 100;
    int SURFACE_DESTROYED = 101;
    int MEDIA_PREPARED = 102;
    int MEDIA_ERROR = 103;
    int MEDIA_BUFFER_START = 104;
    int MEDIA_BUFFER_END = 105;
    int MEDIA_SEEK_COMPLETE = 106;
    int MEDIA_COMPLETE = 107;
    int MEDIA_REPLAY = 108;

    boolean isPlaying();

    void setPlayUrl(String url);

    void setExternalSubtitle(Map<String, String> map);

    long getDuration();

    long getCurrentTime();

    int getWidth();

    int getHeight();

    void play();

    void pause();

    void seekTo(int msec);

    void start();

    void stop();

    void release();

    List<Track> getAudioTrack();

    void setAudioTrack(int id);

    List<Track> getSubTrack();

    void setSubTrack(int id);

    void setAudioDelay(int ms);

    void setSpeed(float speed);
}
