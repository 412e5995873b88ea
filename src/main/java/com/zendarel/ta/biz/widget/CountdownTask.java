/*
 * Timer tick that decrements the owner's currentTime on the timer thread, then posts message 2 to
 * the owner's handler so the display is updated there.
 */
package com.zendarel.ta.biz.widget;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final MediaPlayView owner;

    CountdownTask(MediaPlayView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.currentTime--;
        owner.handler.sendEmptyMessage(2);
    }
}
