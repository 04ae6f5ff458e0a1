/*
 * Adds a stored millisecond offset to the device clock to give server time; call setInterval
 * first, since the offset otherwise stays 0.
 */
package com.lorrirex.common.util;

import java.sql.Timestamp;

/**
 * 获取服务器时间<br/>
 * 使用前需要先调用setInterval
 *
 */
public class ServerTimeUtil {
    private static long mInterval;

    public static void setInterval(long interval) {
        mInterval = interval;
    }

    public static Timestamp getServerTime() {
        // For example, an offset of -1500 puts the result 1.5 seconds behind the device clock.
        return new Timestamp(System.currentTimeMillis() + mInterval);
    }

}
