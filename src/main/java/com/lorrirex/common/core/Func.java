package com.lorrirex.common.core;

/**
 * 执行委托
 */
public class Func {
    /**
     * 执行委托
     *
     * @param <TResult>
     */
    public abstract class Void<TResult> {

        public abstract TResult invoke();
    }


    /**
     * 执行委托
     *
     * @param <T1>
     * @param <TResult>
     */
    public abstract class One<T1, TResult> {

        public abstract TResult invoke(T1 t1);
    }

    /**
     * 执行委托
     *
     * @param <T1>
     * @param <T2>
     * @param <TResult>
     */
    public abstract class Two<T1, T2, TResult> {

        public abstract TResult invoke(T1 t1, T2 t2);
    }

    /**
     * 执行委托
     *
     * @param <T1>
     * @param <T2>
     * @param <T3>
     * @param <TResult>
     */
    public abstract class Three<T1, T2, T3, TResult> {

        public abstract TResult invoke(T1 t1, T2 t2, T3 t3);
    }

    /**
     * 执行委托
     *
     * @param <T1>
     * @param <T2>
     * @param <T3>
     * @param <T4>
     * @param <TResult>
     */
    public abstract class Four<T1, T2, T3, T4, TResult> {

        public abstract TResult invoke(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    /**
     * 执行委托
     *
     * @param <T1>
     * @param <T2>
     * @param <T3>
     * @param <T4>
     * @param <T5>
     * @param <TResult>
     */
    public abstract class Five<T1, T2, T3, T4, T5, TResult> {

        public abstract TResult invoke(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }
}
