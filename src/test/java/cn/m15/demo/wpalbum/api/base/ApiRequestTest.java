/*
 * Robolectric tests of ApiRequest against the album server that Launcher starts before each test.
 * They use GetAlbumsRequest with both listeners recording into one list. errorCode sets mPath
 * directly, runs the request, and returns the code of the first callback.
 */
package cn.m15.demo.wpalbum.api.base;

import static cn.m15.demo.wpalbum.Launcher.idleUntil;
import static org.junit.Assert.assertEquals;

import cn.m15.demo.wpalbum.Launcher;
import cn.m15.demo.wpalbum.api.GetAlbumsRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private final List<Object> mCallbacks = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        Launcher.startAlbumServer();
    }

    private GetAlbumsRequest request(String path) {
        GetAlbumsRequest request = new GetAlbumsRequest(RuntimeEnvironment.getApplication(),
                mCallbacks::add, (tag, error) -> mCallbacks.add(error));
        request.mPath = path;
        return request;
    }

    private int errorCode(String path) throws Exception {
        mCallbacks.clear();
        request(path).execute();
        idleUntil(() -> !mCallbacks.isEmpty());
        return ((ApiError) mCallbacks.get(0)).mErrorCode;
    }

    @Test
    public void cancelledRequestCallsBackNothing() throws Exception {
        GetAlbumsRequest cancelled = request("albums?page=0");
        cancelled.execute();
        // Cancelling right after execute still lets the GET run and drops only the posted
        // callback. A single recorded result therefore shows that the first request delivered
        // nothing.
        cancelled.cancel();
        request("albums?page=1").execute();
        idleUntil(() -> !mCallbacks.isEmpty());
        // The pause gives the cancelled request's thread time to post, so a callback that slipped
        // through would be counted.
        Thread.sleep(500);
        idleUntil(() -> true);
        assertEquals(1, mCallbacks.size());
    }

    @Test
    public void unparsableAnswerAndBadStatusFailWithoutNoConnection() throws Exception {
        assertEquals(ApiError.ERROR_PARSE, errorCode("img/000000_2x.webp"));
        assertEquals(ApiError.ERROR_HTTP_STATUS, errorCode("nothing"));
    }
}
