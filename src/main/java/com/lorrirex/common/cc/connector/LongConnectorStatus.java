/*
 * Lifecycle states of a long connector; the worker threads act only while Started.
 */
package com.lorrirex.common.cc.connector;

public enum LongConnectorStatus {
    Default,
    Connected,
    Started,
    Reconnecting,
    Stopped
}
