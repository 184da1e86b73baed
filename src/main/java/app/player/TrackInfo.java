package app.player;

/**
 * One audio or subtitle track as a player reports it: id is the index the player's setAudioTrack /
 * setSubtitleTrack take, label the language or name shown, selected "yes" or "no".
 */
public class TrackInfo {
    public int id;
    public String label;
    public String selected;

    public TrackInfo(int id, String label, String selected) {
        this.id = id;
        this.label = label;
        this.selected = selected;
    }

    @Override
    public String toString() {
        return id + " " + label + " " + selected;
    }
}
