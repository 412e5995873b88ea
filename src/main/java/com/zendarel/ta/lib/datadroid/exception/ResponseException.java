package com.zendarel.ta.lib.datadroid.exception;

/**
 * An Exception thrown when an HTTP request fails or is redirected (Http Response 301 or 302).
 *
 */
public final class ResponseException extends ConnectionException {
    /**
     * Stays -1 unless the message-and-code constructor or the location constructor sets it.
     */
    private int errorCode = -1;            //An error code
    private String location;

    public ResponseException() {
        super();
    }

    /**
     * Build a new Exception
     *
     * @param message   The message of the exception
     * @param errorCode The error code
     */
    public ResponseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Build a new Exception with custom location
     *
     * @param message  The message of the exception
     * @param location The new location
     */
    public ResponseException(String message, String location) {
        // Always records 301, even for a 302 reply. A null location leaves location null.
        super(message);
        if (location != null) {
            this.location = location;
        }
        errorCode = 301;
    }

    /**
     * Wraps transport and SSL failures; the code stays -1.
     */
    public ResponseException(Throwable cause) {
        super(cause);
    }

    /**
     * Get the error code
     *
     * @return The error code (or -1 if not set)
     */
    public int getErrorCode() {
        return errorCode;
    }
}
