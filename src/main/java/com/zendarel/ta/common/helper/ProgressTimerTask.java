/*
 * Adds one to the manager's elapsedSeconds on each Timer tick; startTimer schedules it every
 * second.
 */
package com.zendarel.ta.common.helper;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final AudioRecordPlayManager manager;

    ProgressTimerTask(AudioRecordPlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.elapsedSeconds++;
    }
}
