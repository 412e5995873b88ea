/*
 * Final checked exception built with or without a detail message; it extends Exception directly,
 * not DataDroidBaseException.
 */
package com.zendarel.ta.lib.datadroid.exception;

public final class DataException extends Exception {
    public DataException() {
        super();
    }

    public DataException(String msg) {
        super(msg);
    }
}
