/*
 * Holds one wallpaper's image address and lets it pass through a Parcel, for example in an Intent
 * or in saved state; writeToParcel writes that single string, and the Creator reads it back.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Wallpaper implements Parcelable {
    /** The image's address, without the thumbnail suffix. */
    public String mSource;

    public Wallpaper(String source) {
        mSource = source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in.readString());
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };
}
