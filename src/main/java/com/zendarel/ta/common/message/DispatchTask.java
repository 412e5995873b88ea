package com.zendarel.ta.common.message;

import com.zendarel.ta.lib.log.Logger;

/**
 * 分发处理消息的任务, 将Message交给处理者
 */
class DispatchTask implements Runnable {
    /** 消息泵 */
    final MessagePump pump;
    /** 该消息的处理者 */
    final MessageHandler listener;
    /** 待处理的消息 */
    final Message2 message;

    /**
     * 创建分发任务对象
     * @param pump 消息泵
     * @param listener 处理者
     * @param message 待处理的消息
     */
    DispatchTask(MessagePump pump, MessageHandler listener, Message2 message) {
        this.pump = pump;
        this.listener = listener;
        this.message = message;
    }

    /**
     * Once the last task recycles the message, its fields are reset and it may be reused, so
     * handlers must not keep msg after returning.
     */
    @Override
    public void run() {
        // process message
        try
        {
            // Handler exceptions are only logged, so the refCount decrement below still runs and
            // the message still reaches the pool.
            listener.handleMessage2(message, message.bundle);
        }
        catch(Exception ex)
        {
            Logger.error(ex);
        }

        // recycle message object when all handlers are invoked
        if (--message.refCount == 0)
            message.recycle();
    }
}
