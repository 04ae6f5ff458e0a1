/*
 * Checks ArrayUtils.getLast and getNext, which return the element before or after a given one: a
 * flag chooses whether to wrap around the ends, and a fallback, or null in the three-argument
 * forms, is returned when there is no neighbour.
 */
package com.lorrirex.common.photo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ArrayUtilsTest {

    @Test
    public void lastAndNextOverObjectAndPrimitiveArrays() {
        String[] words = {"a", "b", "c"};
        // For example, before "a" gives "c" with wrapping but the fallback "x" without it.
        assertEquals("a", ArrayUtils.getLast(words, "b", "x", false));
        assertEquals("c", ArrayUtils.getLast(words, "a", "x", true));
        assertEquals("x", ArrayUtils.getLast(words, "a", "x", false));
        assertEquals("c", ArrayUtils.getNext(words, "b", false));
        assertEquals("a", ArrayUtils.getNext(words, "c", true));
        assertNull(ArrayUtils.getNext(words, "c", false));
        // An element that is not in the array gives null even when wrapping is on.
        assertNull(ArrayUtils.getLast(words, "z", true));
        assertEquals("x", ArrayUtils.getNext(new String[0], "a", "x", true));

        assertEquals(3L, ArrayUtils.getLast(new long[]{1, 2, 3}, 1, -1, true));
        assertEquals(-1L, ArrayUtils.getNext(new long[]{1, 2, 3}, 3, -1, false));
        assertEquals(1, ArrayUtils.getNext(new int[]{1, 2, 3}, 3, -1, true));
        assertEquals(1, ArrayUtils.getLast(new int[]{1, 2, 3}, 2, -1, false));
        // An empty primitive array throws IllegalArgumentException, whereas an empty String array
        // returns the fallback.
        try {
            ArrayUtils.getNext(new int[0], 1, -1, true);
            fail("an empty primitive array is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
