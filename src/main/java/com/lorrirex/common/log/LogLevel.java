/*
 * Log levels ranked by int value from V (2) to F (7), so comparing getValue() orders severity.
 */
package com.lorrirex.common.log;

/**
 * 日志级别, getValue() 由低到高
 */
public enum LogLevel {
    V(2),
    D(3),
    I(4),
    W(5),
    E(6),
    F(7);

    private int mValue;

    private LogLevel(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
