/*
 * Walks every registered type once per alarm and calls onAlarm only where shouldRun agrees,
 * running the tasks one after another.
 */
package com.zendarel.ta.common.alarm;

import java.util.Enumeration;

class AlarmTaskRunner implements Runnable {
	final AlarmReceiver alarmReceiver;

	AlarmTaskRunner(AlarmReceiver alarmReceiver) {
		this.alarmReceiver = alarmReceiver;
	}

	public void run() {

		if (AlarmScheduler.getCallbacks() != null) {
			Enumeration<Integer> enumration = AlarmScheduler.getCallbacks()
					.keys();

			while (enumration.hasMoreElements()) {
				int type = enumration.nextElement();
				AlarmTask at = AlarmScheduler.getCallbacks().get(type);
				if (at != null) {
					boolean b = at.shouldRun(type);
					if (b)
						at.onAlarm(type);
				} else {
					// A missing entry means the type was removed during the walk; Hashtable's key
					// enumeration does not fail on such removals.
					AlarmScheduler.getCallbacks().remove(type);
				}

			}
		}
	}
}
