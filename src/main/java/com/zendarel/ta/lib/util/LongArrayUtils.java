/*
 * Converts between List<Long> and long[] in element order; null or empty input in either direction
 * returns null rather than an empty container.
 */
package com.zendarel.ta.lib.util;

import java.util.ArrayList;
import java.util.List;

public class LongArrayUtils {

	public static long[] toLongArray(List<Long> list) {
		long[] array = null;
		if (list != null && list.size() > 0) {
			array = new long[list.size()];
			int index = 0;
			for (Long longValue : list) {
				array[index++] = longValue;
			}
		}
		return array;
	}

	public static List<Long> toLongList(long[] array) {
		List<Long> list = null;
		if (array != null && array.length > 0) {
			list = new ArrayList<Long>();
			for (long value : array) {
				list.add(value);
			}
		}
		return list;
	}
}
