/*
 * Builds a GET for one page of albums and turns the JSON array the server returns into a list of
 * WpAlbum. The constructor gives ApiRequest a listener whose parse reads that array.
 * setRequestParams sets the path that execute appends to the server address, so it has to be
 * called before execute.
 */
package cn.m15.demo.wpalbum.api;

import android.content.Context;

import cn.m15.demo.wpalbum.api.base.ApiRequest;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbum;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * One page of albums; a page past the last one is empty.
 */
public class GetAlbumsRequest extends ApiRequest<ArrayList<WpAlbum>> {
    private static final String TAG = "GetAlbumsRequest";

    public GetAlbumsRequest(Context context,
            ParseJsonResponseListener.ResultListener<ArrayList<WpAlbum>> resultListener,
            ParseJsonResponseListener.ApiErrorListener errorListener) {
        super(context, new ParseJsonResponseListener<ArrayList<WpAlbum>>(TAG, resultListener,
                errorListener) {
            @Override
            protected ArrayList<WpAlbum> parse(String json) throws JSONException {
                JSONArray array = new JSONArray(json);
                ArrayList<WpAlbum> albums = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // A JSONException from any element fails the whole page as a parse error, for
                    // example an element missing one of the album keys; the element is not
                    // skipped.
                    albums.add(new WpAlbum(array.getJSONObject(i)));
                }
                return albums;
            }
        });
    }

    public GetAlbumsRequest setRequestParams(int page) {
        mPath = "albums?page=" + page;
        return this;
    }
}
