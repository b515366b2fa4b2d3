/*
 * Holds one album's detail, read from the server's JSON object, and carries it through a Parcel,
 * for example across recreation. id, package, cover and wallpapers are required, and each
 * wallpaper entry must have a source; detail is optional. Parceling writes and reads the five
 * fields in the same order, and the wallpaper list goes through Wallpaper's Creator.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An album with its description, cover and wallpapers.
 */
public class WpAlbumDetail implements Parcelable {
    public int mId;
    public String mPackageName;
    public String mDetail;
    public String mCover;
    public ArrayList<Wallpaper> mWallpapers;

    public WpAlbumDetail(JSONObject json) throws JSONException {
        mId = json.getInt("id");
        mPackageName = json.getString("package");
        // If detail is absent, optString yields an empty string instead of throwing.
        mDetail = json.optString("detail");
        mCover = json.getString("cover");
        JSONArray wallpapers = json.getJSONArray("wallpapers");
        mWallpapers = new ArrayList<>();
        for (int i = 0; i < wallpapers.length(); i++) {
            // Only each entry's source is kept; any other keys of a wallpaper object are ignored.
            mWallpapers.add(new Wallpaper(wallpapers.getJSONObject(i).getString("source")));
        }
    }

    protected WpAlbumDetail(Parcel in) {
        mId = in.readInt();
        mPackageName = in.readString();
        mDetail = in.readString();
        mCover = in.readString();
        mWallpapers = in.createTypedArrayList(Wallpaper.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mPackageName);
        dest.writeString(mDetail);
        dest.writeString(mCover);
        dest.writeTypedList(mWallpapers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WpAlbumDetail> CREATOR = new Creator<WpAlbumDetail>() {
        @Override
        public WpAlbumDetail createFromParcel(Parcel in) {
            return new WpAlbumDetail(in);
        }

        @Override
        public WpAlbumDetail[] newArray(int size) {
            return new WpAlbumDetail[size];
        }
    };
}
