/*
 * Holds one VOD title that is passed between activities as a Parcelable. Several setters write to
 * fields with other names: setCate fills category, setKey fills img, setLocalImg fills posterName,
 * and setImg fills posterUrl. The Parcel constructor and writeToParcel must handle the seven
 * strings in the same order, or fields arrive swapped on the receiving side.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One title of a VOD list, passed to the detail screen as the "BRIEF" extra. img is the stored
 * (encrypted) key, posterName the decrypted poster path under the files dir.
 */
public class Brief implements Parcelable {
    public String name, category, type, img, posterName, posterUrl, url;

    public Brief() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field needs the same position in both
     * methods.
     */
    protected Brief(Parcel in) {
        name = in.readString();
        category = in.readString();
        type = in.readString();
        img = in.readString();
        posterName = in.readString();
        posterUrl = in.readString();
        url = in.readString();
    }

    public void setCate(String cate) {
        category = cate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        img = key;
    }

    public void setLocalImg(String localImg) {
        posterName = localImg;
    }

    /**
     * Despite its name, this stores the poster url. img keeps the key set through setKey.
     */
    public void setImg(String img) {
        posterUrl = img;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(type);
        dest.writeString(img);
        dest.writeString(posterName);
        dest.writeString(posterUrl);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Brief> CREATOR = new Creator<Brief>() {
        @Override
        public Brief createFromParcel(Parcel in) {
            return new Brief(in);
        }

        @Override
        public Brief[] newArray(int size) {
            return new Brief[size];
        }
    };
}
