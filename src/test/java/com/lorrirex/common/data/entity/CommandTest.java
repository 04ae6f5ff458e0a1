/*
 * Checks that Command's equality and hash code use both its byte part and its short part, so an
 * equal new instance finds the map entry and a match on only one part does not; the no-argument
 * Command equals (0, 0).
 */
package com.lorrirex.common.data.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CommandTest {
    @Test
    public void equalCommandsFindTheSameMapEntry() {
        Map<Command, String> handlers = new HashMap<>();
        handlers.put(new Command((byte) 8, (short) -32768), "scan");
        handlers.put(new Command((byte) 0, (short) 0), "heartbeat");

        assertEquals("scan", handlers.get(new Command((byte) 8, (short) -32768)));
        assertEquals("heartbeat", handlers.get(new Command()));
        assertNull(handlers.get(new Command((byte) 8, (short) 0)));
        assertNull(handlers.get(new Command((byte) 11, (short) -32768)));
    }
}
