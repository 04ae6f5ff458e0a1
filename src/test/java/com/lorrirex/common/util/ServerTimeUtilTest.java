/*
 * Sets an hour's offset, checks that getServerTime falls between the local times read before and
 * after plus that hour, then sets the offset back to zero.
 */
package com.lorrirex.common.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServerTimeUtilTest {
    @Test
    public void serverTimeIsLocalTimePlusTheInterval() {
        ServerTimeUtil.setInterval(3600000L);
        long before = System.currentTimeMillis();
        long server = ServerTimeUtil.getServerTime().getTime();
        long after = System.currentTimeMillis();
        ServerTimeUtil.setInterval(0);
        assertTrue(server >= before + 3600000L && server <= after + 3600000L);
    }
}
