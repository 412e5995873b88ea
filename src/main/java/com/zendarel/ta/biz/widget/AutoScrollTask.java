/*
 * Deferred step that smooth-scrolls a FloatCursorListView by scrollDelta over 500 ms unless the
 * owner is already scrolling, then records and reports the target position.
 */
package com.zendarel.ta.biz.widget;

class AutoScrollTask implements Runnable {
    final FloatCursorListView owner;
    final FloatCursorListView listView;
    final int scrollDelta;
    final int targetPosition;

    AutoScrollTask(FloatCursorListView owner, FloatCursorListView listView, int scrollDelta, int targetPosition) {
        this.owner = owner;
        this.listView = listView;
        this.scrollDelta = scrollDelta;
        this.targetPosition = targetPosition;
    }

    @Override
    public void run() {
        if (!owner.scrolling) {
            listView.smoothScrollBy(scrollDelta, 500);
            // Notifies only when scaling is enabled and the target differs from initialOffset, so
            // repeated runs for one target report once.
            if (!owner.disableScale && owner.initialOffset != targetPosition) {
                owner.initialOffset = targetPosition;
                owner.scrollListener.onItemStopped(listView, targetPosition);
            }
        }
    }
}
