/*
 * Keeps one repeating RTC_WAKEUP alarm aimed at AlarmReceiver, plus a static table of AlarmTask
 * callbacks keyed by integer type that AlarmTaskRunner reads each time the alarm fires. The
 * singleton is built lazily from the application context, and its constructor already arms a
 * ten-minute alarm. startAlarm and cancelAlarm rebuild an identical PendingIntent, so the alarm
 * manager treats all three as the same alarm.
 */
package com.zendarel.ta.common.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.lib.log.Logger;

import java.util.Hashtable;

public class AlarmScheduler {
	private static AlarmScheduler instance = null;
	public static final String ALARM_ACTION = "com.zendarel.ta.common.alarm.action";
	private Context context;
	/**
	 * Static and exposed through getCallbacks, so AlarmTaskRunner reads the same live table that
	 * registerCallback and unregisterCallback change.
	 */
	private static Hashtable<Integer, AlarmTask> callbacks = new Hashtable<Integer, AlarmTask>();

	private AlarmScheduler(Context context) {
		Logger.info("alarm#start set alarm");
		this.context = context;
		if (this.context != null) {
			AlarmManager alarmMgr = (AlarmManager) this.context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this.context, AlarmReceiver.class);
			intent.setAction(ALARM_ACTION);

			PendingIntent pi = PendingIntent.getBroadcast(this.context, 0,
					intent, 0);

			// Cancelling first replaces any alarm left from an earlier process, because the intent
			// matches on component, action and request code 0.
			alarmMgr.cancel(pi);
			long interval = 10 * 60 * 1000;

			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, interval, interval,
					pi);

		}
		Logger.info("alarm#end set alarm");
	}

	public void cancelAlarm() {
		if (context != null) {
			AlarmManager alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(ALARM_ACTION);
			PendingIntent sender = PendingIntent
					.getBroadcast(context, 0, intent, 0);
			alarmMgr.cancel(sender);
		}
	}

	public void startAlarm(long interval) {

		if (context != null) {
			AlarmManager alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(ALARM_ACTION);
			PendingIntent sender = PendingIntent
					.getBroadcast(context, 0, intent, 0);
			alarmMgr.cancel(sender);
			// The first trigger is now, then every interval milliseconds; startDefault passes 10 *
			// 60 * 1000 = 600000.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), interval, sender);
		}
	}

	public void startDefault() {
		long tenMinutes = 10 * 60 * 1000;
		startAlarm(tenMinutes);
	}

	public static AlarmScheduler getInstance() {
		if (null == instance) {
			instance = new AlarmScheduler(MyApplication.getInstance());
		}
		return instance;
	}

	public void registerCallback(int type, AlarmTask alarmTask) {
		if (callbacks != null) {
			// The first task registered for a type wins; later ones with the same type are ignored
			// until unregisterCallback removes it.
			if (!callbacks.containsKey(type))
				callbacks.put(type, alarmTask);
		}

	}

	public void unregisterCallback(int type) {
		if (callbacks != null) {
			callbacks.remove(type);
		}
	}

	public static Hashtable<Integer, AlarmTask> getCallbacks() {
		return callbacks;
	}

}
