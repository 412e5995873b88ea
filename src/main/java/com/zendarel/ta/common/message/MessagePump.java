/*
 * Runs one background thread that takes messages from a priority queue and hands each one to every
 * handler registered for its type. post and postWithPriority wrap a type and bundle in a pooled
 * Message2 and enqueue it. dispatchLoop blocks on take, looks up the handler list by the type's
 * ordinal and submits one DispatchTask per live handler through ThreadHelper.post. Handlers are
 * held by WeakReference, so a collected handler drops out of its list on the next dispatch of that
 * type. Registration methods and the dispatch lookup all lock the pump instance, so these methods
 * do not change a list while it is being walked.
 */
package com.zendarel.ta.common.message;

import android.os.Bundle;

import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 消息泵, 负责在后台分发消息给已经注册的线程. 提供业务线程和UI线程之间异步通信的机制.
 * 消息是异步及优先级驱动模型下传递, 保存着接受者和一些数据以及事件的信息.
 * 只负责把消息分发出去给注册者, 不负责处理.
 *
 * 建议在注册后明确标明Handler处理的消息, 传参使用Bundle
 *
 * 使用方法: MessagePump.getInstance().post(MessageType.??????, bundle);
 */
public class MessagePump extends Thread {

    /**
     * 消息泵实例
     */
    private static volatile MessagePump instance;

    /**
     * 消息队列, 根据message.arg来做优先级
     */
    private PriorityBlockingQueue<Message2> queue;

    /**
     * 注册Handler
     */
    private List<List<WeakReference<MessageHandler>>> listeners;

    /**
     * 创建消息泵
     */
    private MessagePump()
    {
        setName(getClass().getSimpleName());
        queue = new PriorityBlockingQueue<Message2>(10, new MessageComparator(this));

        // Holds one slot per MessageType, each null until addListener creates a list for that
        // type, so get(ordinal) stays in range.
        listeners = new ArrayList<List<WeakReference<MessageHandler>>>(Collections.nCopies(Message2.MessageType.values().length, (List<WeakReference<MessageHandler>>)null));
        // The constructor starts the thread, so the first getInstance call also launches the
        // dispatch loop.
        start();
    }

    /**
     * 获取消息泵实例（单例模式）
     * @return
     */
    public static MessagePump getInstance() {
        // Uses double-checked locking; the field is volatile so other threads see a fully built,
        // already started pump.
        if (instance == null)
        {
            synchronized (MessagePump.class)
            {
                if (instance == null)
                    instance = new MessagePump();
            }
        }

        return instance;
    }

    @Override
    public void run() {
        // Lowest priority, because this thread only routes messages; handlers run in the tasks it
        // posts.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        dispatchLoop();

        Logger.debug("destroyed MessagePump");
    }

    /**
     * 向消息泵注册监听者
     * @param type 消息类型
     * @param listener 消息监听者
     */
    public synchronized void addListener(Message2.MessageType type, MessageHandler listener) {
        List<WeakReference<MessageHandler>> handlers = listeners.get(type.ordinal());

        // nobody watch this type of event before
        if (handlers == null)
        {
            handlers = new ArrayList<WeakReference<MessageHandler>>(1);
            listeners.set(type.ordinal(), handlers);
        }

        // not in the list, add it to the list
        if (indexOfListener(listener, handlers) == -1)
            handlers.add(new WeakReference<MessageHandler>(listener));
    }

    /**
     * 查看当前对象种是否注册了该处理业务消息
     * @param listener
     * @param handlers
     * @return
     */
    private int indexOfListener(MessageHandler listener, List<WeakReference<MessageHandler>> handlers) {
        int result = -1;
        try
        {
            // Matches by identity, not equals; any exception while scanning yields -1.
            for (int i = 0; i < handlers.size(); i++)
                if (handlers.get(i).get() == listener)
                    return i;
        }
        catch(Exception ex)
        {
        }

        return result;
    }

    /**
     * 移除监听者
     * @param type 消息类型
     * @param listener 消息监听者
     */
    public synchronized void removeListener(Message2.MessageType type, MessageHandler listener) {
        List<WeakReference<MessageHandler>> handlers = listeners.get(type.ordinal());

        if (handlers != null) {
            int index = indexOfListener(listener, handlers);
            if (index != -1)
                handlers.remove(index);
        }
    }

    /**
     * 移除该监听者对所有事件的监听
     * @param listener 监听者
     */
    public synchronized void removeListenerFromAllTypes(MessageHandler listener) {
        Message2.MessageType types[] = Message2.MessageType.values();
        for (int i = 0; i < types.length; ++i)
            removeListener(types[i], listener);
    }

    /**
     * 发送消息
     * @param messageType 消息类型
     * @param bundle 消息携带参数
     */
    public void post(Message2.MessageType messageType, Bundle bundle) {
        // Plain posts use priority 1. A larger value passed to postWithPriority goes ahead of
        // them, and a smaller one waits behind them.
        queue.put(Message2.obtain(messageType, bundle, 1, null));
    }

    /**
     * 发送带优先级的消息
     * @param messageType 消息类型
     * @param bundle 消息携带参数
     * @param priority 消息优先级
     */
    public void postWithPriority(Message2.MessageType messageType, Bundle bundle, int priority) {
        queue.put(Message2.obtain(messageType, bundle, priority, null));
    }

    /**
     * 开始循环
     */
    private void dispatchLoop() {
        while (true)
        {
            try
            {
                // get a message, in case empty, block here
                Message2 msg = queue.take();

                // DESTROY_MESSAGE_PUMP ends the loop and the thread without being recycled or sent
                // to handlers.
                if (msg.type == Message2.MessageType.DESTROY_MESSAGE_PUMP)
                    break;

                // get listener lists by msg type
                synchronized (this) {
                List<WeakReference<MessageHandler>> handlers = listeners.get(msg.type.ordinal());
                // A type with no registered handlers is dropped, and its message goes back to the
                // pool at once.
                if (handlers == null || handlers.size() <= 0)
                {
                    msg.recycle();
                    continue;
                }

                // refCount starts at the list size, which includes cleared references. Each
                // cleared one found below subtracts one, and each DispatchTask subtracts one when
                // it finishes; whichever brings the count to 0 recycles the message. Example: 3
                // entries with one cleared start at 3, drop to 2 after cleanup, and the two tasks
                // bring the count to 0.
                msg.refCount = handlers.size();
                for (int i = 0; i < handlers.size(); ++i)
                {
                    // get a valid handler by weak ref
                    MessageHandler handler = handlers.get(i).get();
                    if (handler == null) {
                        // Removing the cleared entry shifts later entries left, so i steps back to
                        // visit the entry that moved into this slot.
                        handlers.remove(i);
                        i--;
                        msg.refCount--;
                        if (msg.refCount == 0)
                            msg.recycle();
                        continue;
                    }

                    // post handler task
                    ThreadHelper.post(new DispatchTask(this, handler, msg));
                }
                }
            }
            catch(Exception ex)
            {
                // The exception is printed and the loop goes on to the next message, so one
                // failure does not stop the pump.
                ex.printStackTrace();
            }
        }
    }
}
