/*
 * Receives the reply data of one bridge exchange as a string.
 */
package com.zendarel.ta.common.bridge;

public interface Callback {
    void onResponse(String data);
}
