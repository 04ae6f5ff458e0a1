/*
 * Checks that the custom Jackson deserializers turn string-quoted server values into typed fields:
 * an integer, a formatted timestamp, a millisecond timestamp and two booleans. The mapper from
 * JsonUtil must also accept the unknown "extra" property, since Bean has no field for it.
 */
package com.lorrirex.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.lorrirex.common.data.CustomBooleanDeserialize;
import com.lorrirex.common.json.deserialize.IntegerDeserialize;
import com.lorrirex.common.json.deserialize.TimestampDeserialize;

import java.sql.Timestamp;

import org.junit.Test;

public class DeserializeTest {
    public static class Bean {
        @JsonDeserialize(using = IntegerDeserialize.class) public Integer count;
        @JsonDeserialize(using = TimestampDeserialize.class) public Timestamp time;
        /**
         * The same TimestampDeserialize handles both the formatted text in time and the digit
         * string in millis.
         */
        @JsonDeserialize(using = TimestampDeserialize.class) public Timestamp millis;
        @JsonDeserialize(using = CustomBooleanDeserialize.class) public Boolean on;
        @JsonDeserialize(using = CustomBooleanDeserialize.class) public Boolean off;
    }

    @Test
    public void quotedServerValuesBecomeTypedFields() throws Exception {
        Bean bean = JsonUtil.getJsonObjectMapper().readValue("{\"count\":\"42\",\"time\":\"2024-01-02 03:04:05\","
                + "\"millis\":\"1700000000000\",\"on\":\"1\",\"off\":\"true\",\"extra\":1}", Bean.class);
        assertEquals(Integer.valueOf(42), bean.count);
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), bean.time);
        // The digit string becomes a Timestamp whose getTime equals that millisecond count.
        assertEquals(1700000000000L, bean.millis.getTime());
        assertTrue(bean.on);
        assertFalse(bean.off); // only "1" is true
    }
}
