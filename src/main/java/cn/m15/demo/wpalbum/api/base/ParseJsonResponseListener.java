/*
 * Parses the body text that ApiRequest delivers on the main thread into T through the subclass's
 * parse, then passes the result on; a JSONException becomes an ERROR_PARSE ApiError instead. Every
 * error, from the request or from the parse, reaches the ApiErrorListener together with the tag
 * given at construction, which lets one error handler tell requests apart.
 */
package cn.m15.demo.wpalbum.api.base;

import org.json.JSONException;

/**
 * Turns the server's JSON answer into T and hands it to the ResultListener, or hands an ApiError
 * to the ApiErrorListener.
 */
public abstract class ParseJsonResponseListener<T> {

    public interface ResultListener<T> {
        void onResult(T result);
    }

    public interface ApiErrorListener {
        void onError(String tag, ApiError error);
    }

    private final String mTag;
    private final ResultListener<T> mResultListener;
    private final ApiErrorListener mErrorListener;

    public ParseJsonResponseListener(String tag, ResultListener<T> resultListener,
            ApiErrorListener errorListener) {
        mTag = tag;
        mResultListener = resultListener;
        mErrorListener = errorListener;
    }

    protected abstract T parse(String json) throws JSONException;

    public void onResponse(String json) {
        T result;
        try {
            result = parse(json);
        } catch (JSONException e) {
            onError(new ApiError(ApiError.ERROR_PARSE));
            return;
        }
        mResultListener.onResult(result);
    }

    public void onError(ApiError error) {
        mErrorListener.onError(mTag, error);
    }
}
