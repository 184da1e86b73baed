/*
 * Playback operations on a player backend; MpvPlayer implements them with times in milliseconds
 * and zero-based track indexes.
 */
package app.player;

import java.util.List;

public interface PlayerController {

    void setAudioDelay(int ms);

    void setAudioTrack(int index);

    void setSubtitleTrack(int index);

    /**
     * Position in milliseconds; MpvPlayer converts it to whole seconds.
     */
    void seekTo(int position);

    void setSource(String url);

    void setSpeed(float speed);

    void pause();

    void resume();

    void start();

    void stop();

    void release();

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    long getTimePos();

    List<TrackInfo> getAudioTracks();

    List<TrackInfo> getSubtitleTracks();
}
