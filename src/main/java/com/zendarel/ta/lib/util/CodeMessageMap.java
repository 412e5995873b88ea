/*
 * Looks up a message text by integer code and falls back to the caller's default when the code has
 * no entry.
 */
package com.zendarel.ta.lib.util;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class CodeMessageMap {
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, String> messageMap = new HashMap<Integer, String>();

    public static String getMessage(int code, String defaultMessage) {
	if (messageMap != null && messageMap.containsKey(code)) {
	    return messageMap.get(code);
	} else {
	    return defaultMessage;
	}
    }

}
