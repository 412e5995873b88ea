/*
 * Orders queued messages by their arg value so that a larger arg leaves the PriorityBlockingQueue
 * first.
 */
package com.zendarel.ta.common.message;

import java.util.Comparator;

/**
 * 消息优先级比较
 */
class MessageComparator implements Comparator {
    /** 消息泵引用 */
    final MessagePump pump;

    /**
     * 创建消息比较器
     * @param pump 消息泵
     */
    MessageComparator(MessagePump pump) {
        this.pump = pump;
    }

    @Override
    public int compare(Object object, Object object1) {
        return compareByPriority((Message2) object, (Message2) object1);
    }

    /**
     * 根据消息自带优先级来进行比较
     * @param left
     * @param right
     * @return
     */
    public int compareByPriority(Message2 left, Message2 right) {
        // Sorts in descending order: left.arg 5 against right.arg 1 returns -1, placing left
        // nearer the head; equal priorities return 0, and the queue gives no order among those.
        if( left.arg > right.arg ) {
            return -1;
        }
        else if ( left.arg < right.arg ) {
            return 1;
        }

        return 0;
    }
}
