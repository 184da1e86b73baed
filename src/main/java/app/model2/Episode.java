/*
 * Holds one playable link of a title, passed between screens as a Parcelable. Lower-case setters
 * such as setFilmid and setServertype fill camel-case fields. Some getters expose fields under
 * other names: getUrl returns filmId, getStreamAddress returns server1, and getTitle returns
 * filmName. width and height are ints while duration stays text, so callers parse the length
 * themselves.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable link of a title. filmId is the stream path handed to vodStart, server1 the
 * stream address "protocol:id", duration the length in ms as text.
 */
public class Episode implements Parcelable {
    public String serverType, filmId, filmName, format, type, vodId, server1, server2, server3, duration;
    /**
     * Both stay 0 when never set, and a Parcel round trip carries that 0 through unchanged.
     */
    public int width, height;

    public Episode() {
    }

    /**
     * Ten strings and then two ints, the same order writeToParcel uses. A mismatch would shift
     * every later field or fail when reading the ints.
     */
    protected Episode(Parcel in) {
        serverType = in.readString();
        filmId = in.readString();
        filmName = in.readString();
        format = in.readString();
        type = in.readString();
        vodId = in.readString();
        server1 = in.readString();
        server2 = in.readString();
        server3 = in.readString();
        duration = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Returns the stream path in filmId, not a server address; the address comes from
     * getStreamAddress.
     */
    public String getUrl() {
        return filmId;
    }

    public String getStreamAddress() {
        return server1;
    }

    public String getTitle() {
        return filmName;
    }

    public String getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setServertype(String servertype) {
        serverType = servertype;
    }

    public void setFilmid(String filmid) {
        filmId = filmid;
    }

    public void setFilmname(String filmname) {
        filmName = filmname;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVodid(String vodid) {
        vodId = vodid;
    }

    public void setServer1(String server1) {
        this.server1 = server1;
    }

    public void setServer2(String server2) {
        this.server2 = server2;
    }

    public void setServer3(String server3) {
        this.server3 = server3;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * This write order is the contract with the Parcel constructor above, so keep the two in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverType);
        dest.writeString(filmId);
        dest.writeString(filmName);
        dest.writeString(format);
        dest.writeString(type);
        dest.writeString(vodId);
        dest.writeString(server1);
        dest.writeString(server2);
        dest.writeString(server3);
        dest.writeString(duration);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
