/*
 * Holds one album entry read from a JSON object and carries it through a Parcel. The JSON
 * constructor requires all five keys and throws JSONException if any is missing; the request's
 * parse turns that into a parse error. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, so adding a field means changing both in step.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An album of the list: its store package, cover image, and size and count as shown.
 */
public class WpAlbum implements Parcelable {
    public String mPackageName;
    public String mSource;
    public String mName;
    public String mSize;
    public String mCount;

    public WpAlbum(JSONObject json) throws JSONException {
        // org.json's getString also accepts a number and returns its text, so these values need
        // not be JSON strings in the answer.
        mPackageName = json.getString("package");
        mSource = json.getString("source");
        mName = json.getString("name");
        mSize = json.getString("size");
        mCount = json.getString("count");
    }

    protected WpAlbum(Parcel in) {
        mPackageName = in.readString();
        mSource = in.readString();
        mName = in.readString();
        mSize = in.readString();
        mCount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mSource);
        dest.writeString(mName);
        dest.writeString(mSize);
        dest.writeString(mCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WpAlbum> CREATOR = new Creator<WpAlbum>() {
        @Override
        public WpAlbum createFromParcel(Parcel in) {
            return new WpAlbum(in);
        }

        @Override
        public WpAlbum[] newArray(int size) {
            return new WpAlbum[size];
        }
    };
}
