/*
 * shouldRun gates each alarm tick for a type; onAlarm runs only when it returns true.
 */
package com.zendarel.ta.common.alarm;

public  interface AlarmTask {
	boolean shouldRun(int type);
	void onAlarm(int type);
}
