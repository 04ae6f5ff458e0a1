/*
 * Checks that ErrorCode.msg matches codes case-sensitively: the lowercase code has its text, while
 * the same code with an uppercase first letter gets the fallback.
 */
package com.lorrirex.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodeTest {
    @Test
    public void knownCodeGivesItsTextAndUnknownTheFallback() {
        assertEquals("用户过期，请重新登录", ErrorCode.msg("l9900000001"));
        assertEquals("unknown Error code", ErrorCode.msg("L9900000001"));
    }
}
