/*
 * Logging contract with six levels, from verbose up to wtf. Each level has four overloads: a
 * String or Object message, with or without a Throwable. Implementations decide how messages are
 * shown or stored.
 */
package com.lorrirex.common.log;

/** 日志接口 */
public interface ILogger {

    void v(String tag, String msg);

    /**
     * The Object overloads accept any message value and leave it to the implementation to turn it
     * into text.
     */
    void v(String tag, Object msg);

    void v(String tag, String msg, Throwable tr);

    void v(String tag, Object msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, Object msg);

    void d(String tag, String msg, Throwable tr);

    void d(String tag, Object msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, Object msg);

    void i(String tag, String msg, Throwable tr);

    void i(String tag, Object msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, Object msg);

    void w(String tag, String msg, Throwable tr);

    void w(String tag, Object msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, Object msg);

    void e(String tag, String msg, Throwable tr);

    void e(String tag, Object msg, Throwable tr);

    void wtf(String tag, String msg);

    void wtf(String tag, Object msg);

    void wtf(String tag, String msg, Throwable tr);

    void wtf(String tag, Object msg, Throwable tr);
}
