package cn.m15.demo.wpalbum.api.base;

public class ApiError {
    /** The request could not be sent or its answer could not be read. */
    public static final int ERROR_NETWORK = 2001;
    /** The server answered with a status other than 200. */
    public static final int ERROR_HTTP_STATUS = 2002;
    /** The answer is not the JSON that was expected. */
    public static final int ERROR_PARSE = 2003;
    /** The device has no active network connection. */
    public static final int ERROR_NO_CONNECTION = 2005;

    public final int mErrorCode;

    public ApiError(int errorCode) {
        mErrorCode = errorCode;
    }
}
