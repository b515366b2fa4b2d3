/*
 * Sends a GET to the album server on a shared thread pool and posts the outcome back to the main
 * thread, where the listener parses it; the outcome is either the body text or an ApiError.
 * execute checks connectivity on the calling thread, then builds the URL from the server address
 * resource and mPath, so a subclass must set mPath first. cancel only sets a flag that the posted
 * callback checks, so the network call itself still runs to its end.
 */
package cn.m15.demo.wpalbum.api.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.vivid.launcher.theme.changes.flower.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A GET to the album server, sent off the main thread. The answer goes to the listener on the
 * main thread unless the request was cancelled first.
 */
public class ApiRequest<T> {
    /**
     * A cached pool, static and so shared by all requests: each task reuses an idle thread or gets
     * a new one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context mContext;
    private final ParseJsonResponseListener<T> mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * cancel may run on a different thread from the posted callback that reads the flag; volatile
     * keeps that write visible to it.
     */
    private volatile boolean mCancelled;
    /** Path and query under the server's address, set by the request's setRequestParams. */
    protected String mPath;

    public ApiRequest(Context context, ParseJsonResponseListener<T> listener) {
        // Only the application context is kept, so a request that outlives its activity does not
        // hold on to that activity.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void execute() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // Even this error is posted rather than passed on directly, so the listener hears
            // about it on the main thread after execute has returned.
            deliver(null, new ApiError(ApiError.ERROR_NO_CONNECTION));
            return;
        }
        final String url = mContext.getString(R.string.wpa_api_url) + mPath;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            deliver(null, new ApiError(ApiError.ERROR_HTTP_STATUS));
                            return;
                        }
                        deliver(read(conn.getInputStream()), null);
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    deliver(null, new ApiError(ApiError.ERROR_NETWORK));
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8 only once the whole body is read, so a multi-byte
        // character split across two reads stays intact.
        return out.toString("UTF-8");
    }

    private void deliver(final String json, final ApiError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                if (error != null) {
                    mListener.onError(error);
                } else {
                    mListener.onResponse(json);
                }
            }
        });
    }

    /** Drops every callback that has not been delivered yet. */
    public void cancel() {
        mCancelled = true;
    }
}
