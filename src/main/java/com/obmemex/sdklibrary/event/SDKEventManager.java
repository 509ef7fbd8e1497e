/*
 * Keeps one process-wide registry of event callbacks keyed by tag, and sends registration, removal
 * and event publishing through one FIFO queue. Each public method adds a message with a kind code
 * (0 add, 1 remove, 2 publish) and then calls executeMethod. That method takes one message off the
 * queue and applies it while holding the instance lock, so changes to the map and dispatch to
 * callbacks never run at the same time.
 */
package com.obmemex.sdklibrary.event;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SDKEventManager {

    /**
     * Volatile so that a thread which reads a non-null value in the unlocked check sees a fully
     * constructed instance.
     */
    private volatile static SDKEventManager mEventManager;
    /**
     * A concurrent queue lets any thread add messages without the lock, and they are applied in
     * the order they were added.
     */
    private Queue<EventMessage> mEventQueue = new ConcurrentLinkedQueue<>();
    private boolean isQueueEmpty = false;

    /**
     * A plain HashMap is enough because it is read and written only inside the synchronized
     * executeMethod.
     */
    private Map<String, SDKEventCallBack> mListener = new HashMap<>();

    private SDKEventManager() {

    }

    public static SDKEventManager instance() {
        if (mEventManager == null) {
            synchronized (SDKEventManager.class) {
                // The second null check, made under the class lock, stops two threads that both
                // passed the first check from each creating an instance.
                if (mEventManager == null) {
                    mEventManager = new SDKEventManager();
                }
            }
        }
        return mEventManager;
    }

    /**
     * 添加监听
     *
     * @param tag
     * @param callBack
     */
    public void addEventListener(String tag, SDKEventCallBack callBack) {
        // Registering a tag that is already present replaces its earlier callback, because the
        // map's put overwrites it.
        mEventQueue.add(new EventMessage(0, tag, callBack));
        executeMethod();
    }

    /**
     * 移除监听
     *
     * @param tag
     */
    public void removeEventListener(String tag) {
        mEventQueue.add(new EventMessage(1, tag, null));
        executeMethod();
    }

    /**
     * 发布事件
     *
     * @param event
     */
    public void distribute(SDKEvent event) {
        mEventQueue.add(new EventMessage(2, null, event));
        executeMethod();
    }

    /**
     * 处理添加移除和发布事件
     */
    private synchronized void executeMethod() {
        // Each call applies one message. Every public method adds exactly one message before
        // calling here, so the message applied may be one that another thread added, but queue
        // order is kept.
        EventMessage eventMessage = mEventQueue.poll();
        if (eventMessage != null) {
            int tag = eventMessage.getTag();
            switch (tag) {

                // 添加监听
                case 0:
                    mListener.put(eventMessage.getMessageTag(), (SDKEventCallBack) eventMessage.getMessageData());
                    break;

                // 移除监听
                case 1:
                    mListener.remove(eventMessage.getMessageTag());
                    break;

                // 发布事件
                case 2:
                    // Dispatch goes to every registered callback, in HashMap order, not
                    // registration order; a copy lets a callback add or remove listeners.
                    for (Map.Entry<String, SDKEventCallBack> entry : new HashMap<>(mListener).entrySet()) {
                        entry.getValue().distribute((SDKEvent) eventMessage.getMessageData());
                    }
                    break;
            }
        }
    }
}
