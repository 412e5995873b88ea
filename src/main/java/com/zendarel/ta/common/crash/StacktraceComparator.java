/*
 * Orders crash files by name as plain strings, descending, so names with the same number of digits
 * put the newest first, while "20.stacktrace" still sorts before "100.stacktrace".
 */
package com.zendarel.ta.common.crash;

import java.io.File;
import java.util.Comparator;

class StacktraceComparator implements Comparator {
	final CrashHandler handler;

	StacktraceComparator(CrashHandler handler) {
		this.handler = handler;
	
	}


	public int compare(Object object, Object object1) {
		return compareNamesDescending((File) object, (File) object1);
	}

	public int compareNamesDescending(File f1, File f2) {
		return -f1.getName().compareTo(f2.getName());
	}
}
