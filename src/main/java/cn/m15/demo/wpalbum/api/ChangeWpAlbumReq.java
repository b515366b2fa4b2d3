package cn.m15.demo.wpalbum.api;

import android.content.Context;

import cn.m15.demo.wpalbum.api.base.ApiRequest;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The album that follows the last one shown, with its wallpapers.
 */
public class ChangeWpAlbumReq extends ApiRequest<WpAlbumDetail> {
    private static final String TAG = "ChangeWpAlbumReq";

    public static class Params {
        /** How many albums have been asked for so far. */
        public int mReqCount;
        /** The id of the album shown, 0 before the first. */
        public int mLastId;
    }

    public ChangeWpAlbumReq(Context context,
            ParseJsonResponseListener.ResultListener<WpAlbumDetail> resultListener,
            ParseJsonResponseListener.ApiErrorListener errorListener) {
        super(context, new ParseJsonResponseListener<WpAlbumDetail>(TAG, resultListener,
                errorListener) {
            @Override
            protected WpAlbumDetail parse(String json) throws JSONException {
                return new WpAlbumDetail(new JSONObject(json));
            }
        });
    }

    public ChangeWpAlbumReq setRequestParams(Params params) {
        mPath = "album/change?count=" + params.mReqCount + "&last_id=" + params.mLastId;
        return this;
    }
}
