/*
 * Abstract checked base exception whose only constructor takes no message and no cause.
 */
package com.zendarel.ta.lib.datadroid.exception;

public abstract class DataDroidBaseException extends Exception {

    public DataDroidBaseException() {

    }
}
