/*
 * Checks EventHandler's list of two-argument actions. invoke must call each added action in the
 * order it was added, adding null must do no harm, and an action that has been removed must no
 * longer be called.
 */
package com.lorrirex.common.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventHandlerTest {
    @Test
    public void invokeCallsEachAddedHandlerUntilRemoved() {
        final List<String> calls = new ArrayList<>();
        EventHandler<String, Integer> handler = new EventHandler<>();
        Action.Two<String, Integer> first = new Action().new Two<String, Integer>() {
            @Override
            public void invoke(String a, Integer b) {
                calls.add("first " + a + b);
            }
        };
        Action.Two<String, Integer> second = new Action().new Two<String, Integer>() {
            @Override
            public void invoke(String a, Integer b) {
                calls.add("second " + a + b);
            }
        };
        handler.addEvent(first);
        handler.addEvent(second);
        // Null is added after the real handlers; invoke must neither throw nor record anything for
        // it.
        handler.addEvent(null);
        handler.invoke("x", 1);
        handler.removeEvent(first);
        handler.invoke("y", 2);
        // After first is removed, only second runs for the second invoke.
        assertEquals(Arrays.asList("first x1", "second x1", "second y2"), calls);
    }
}
