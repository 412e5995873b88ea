/*
 * Receives the repeating alarm broadcast and, only for the scheduler's action, hands a new
 * AlarmTaskRunner to ThreadHelper.execute instead of running callbacks inside onReceive.
 */
package com.zendarel.ta.common.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.ta.lib.thread.ThreadHelper;

public class AlarmReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AlarmScheduler.ALARM_ACTION.equals(action))
			ThreadHelper.execute(new AlarmTaskRunner(this));
	}
}
