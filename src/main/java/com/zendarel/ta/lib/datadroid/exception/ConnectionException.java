package com.zendarel.ta.lib.datadroid.exception;

/**
 * Thrown when a request cannot reach the server or the server answers with an HTTP error.
 * ResponseException, thrown by HttpHelper, is the kind of ConnectionException that carries the
 * HTTP status or the redirect.
 */
public class ConnectionException extends Exception {

    private int statusCode = -1;

    public ConnectionException() {
        super();
    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }

    /**
     * @return the HTTP status of the failed request, or -1 if there was none
     */
    public int getErrorCode() {
        return statusCode;
    }
}
