/*
 * Keeps a set of two-argument callbacks and calls each registered one with the same pair of
 * arguments whenever invoke runs.
 */
package com.lorrirex.common.core;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 事件处理者
 */
public class EventHandler<T1, T2> {

    /**
     * Being a set, the same callback instance added twice is registered and called only once.
     * Copy-on-write storage allows add and remove during an invoke loop.
     */
    private CopyOnWriteArraySet<Action.Two<T1, T2>> mEvents = new CopyOnWriteArraySet<>();

    /**
     * 添加事件
     *
     * @param event
     */
    public void addEvent(Action.Two<T1, T2> event){
        if(event != null) {
            mEvents.add(event);
        }
    }

    /**
     * 移除事件
     *
     * @param event
     */
    public void removeEvent(Action.Two<T1, T2> event){
        if(event != null) {
            mEvents.remove(event);
        }
    }

    /**
     * 执行所有事件
     */
    public void invoke(T1 arg1, T2 arg2){
        synchronized (mEvents){
            for(Action.Two<T1, T2> t : mEvents){
                t.invoke(arg1, arg2);
            }
        }
    }
}
