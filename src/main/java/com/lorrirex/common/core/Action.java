package com.lorrirex.common.core;

/**
 * 执行委托
 */
public class Action {

    /**
     * 执行委托
     *
     * @param <T>
     */
    public abstract class One<T> {

        public abstract void invoke(T t);
    }

    /**
     * 执行委托
     *
     * @param <T1>
     * @param <T2>
     */
    public abstract class Two<T1, T2> {

        public abstract void invoke(T1 t1, T2 t2);
    }

    /**
     * 执行委托
     *
     * @param <T1>
     * @param <T2>
     * @param <T3>
     */
    public abstract class Three<T1, T2, T3> {

        public abstract void invoke(T1 t1, T2 t2, T3 t3);
    }

    /**
     * 执行委托
     *
     * @param <T1>
     * @param <T2>
     * @param <T3>
     * @param <T4>
     */
    public abstract class Four<T1, T2, T3, T4> {

        public abstract void invoke(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    /**
     * 执行委托
     *
     * @param <T1>
     * @param <T2>
     * @param <T3>
     * @param <T4>
     * @param <T5>
     */
    public abstract class Five<T1, T2, T3, T4, T5> {

        public abstract void invoke(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    /**
     * 执行委托
     */
    public abstract class Void {

        public abstract void invoke();
    }

}
