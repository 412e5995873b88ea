/*
 * Accepts only names ending in ".stacktrace", so files renamed with a ".deleted" suffix are
 * skipped on later listings.
 */
package com.zendarel.ta.common.crash;

import java.io.File;
import java.io.FilenameFilter;

class StacktraceFilter implements FilenameFilter {
	final CrashHandler handler;

	StacktraceFilter(CrashHandler handler) {
		this.handler = handler;
		
	}


	public boolean accept(File dir, String name) {
		return name.endsWith(".stacktrace");
	}
}
