/*
 * A parcelable channel record, so channels can be passed between Android components in an Intent
 * or Bundle. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR hands that constructor to the platform when it rebuilds the object.
 */
package com.zalvolio.iptvgo.coredata;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {
    public String videoId;
    public String videoName;
    public String channelId;
    public String url;
    public String link;
    public String epg;
    public String m3u8;
    public String epgUrl;
    public String sort;
    public boolean isFav;
    public String playbackUrl;
    public String bitrate;
    public int index;

    public Channel() {
    }

    /**
     * Reads back in writeToParcel's order; a field added to one method must go at the same
     * position in the other, or every later value lands in the wrong field.
     */
    protected Channel(Parcel in) {
        videoId = in.readString();
        videoName = in.readString();
        channelId = in.readString();
        url = in.readString();
        link = in.readString();
        epg = in.readString();
        epgUrl = in.readString();
        sort = in.readString();
        playbackUrl = in.readString();
        bitrate = in.readString();
        index = in.readInt();
        isFav = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(videoName);
        dest.writeString(channelId);
        dest.writeString(url);
        dest.writeString(link);
        dest.writeString(epg);
        dest.writeString(epgUrl);
        dest.writeString(sort);
        dest.writeString(playbackUrl);
        dest.writeString(bitrate);
        dest.writeInt(index);
        // The flag travels as one byte, 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (isFav ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
