// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

/** An error answer: ret_code {@link #code} (5xxxxxxx) with a message. */
public final class ApiError extends Exception {

    public static final int BAD_PARAMS = 50000003;
    public static final int NO_RIGHTS = 50000007;
    public static final int SESSION_NOT_EXIST = 50020112;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
