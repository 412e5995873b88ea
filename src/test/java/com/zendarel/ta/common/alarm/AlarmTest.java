package com.zendarel.ta.common.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Nothing in the app starts the scheduler or registers a task yet (no caller of getInstance), so
 * this drives it the way a caller would: the first use sets the repeating alarm, and each firing
 * runs the registered tasks that want to run.
 */
public class AlarmTest extends FreshProcessTest {

    @Test
    public void repeatingAlarmRunsTheRegisteredTasksThatWantToRun() throws Exception {
        AppDriver app = AppDriver.launch();
        final List<Integer> ran = new CopyOnWriteArrayList<Integer>();
        AlarmScheduler scheduler = AlarmScheduler.getInstance();
        scheduler.registerCallback(1, task(true, ran));
        scheduler.registerCallback(2, task(false, ran));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(10 * 60 * 1000L, alarm.interval);

        alarms.fireAlarm(alarm);
        app.settle();
        Thread.sleep(200);
        assertEquals("[1]", ran.toString());
    }

    private static AlarmTask task(final boolean wants, final List<Integer> ran) {
        return new AlarmTask() {
            @Override
            public boolean shouldRun(int type) {
                return wants;
            }

            @Override
            public void onAlarm(int type) {
                ran.add(type);
            }
        };
    }
}
