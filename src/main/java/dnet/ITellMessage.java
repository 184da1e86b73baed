/*
 * Callback receiving int codes from native playback and vod start calls.
 */
package dnet;

public interface ITellMessage {
    void tellMessage(int code);
}
