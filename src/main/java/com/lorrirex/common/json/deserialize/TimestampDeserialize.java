/*
 * Jackson deserializer that passes the current token's text to DateUtil.parseTimestamp and returns
 * that result as a java.sql.Timestamp, so the accepted text format and the failure behaviour are
 * those of DateUtil.
 */
package com.lorrirex.common.json.deserialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.lorrirex.common.util.DateUtil;

import java.io.IOException;
import java.sql.Timestamp;

public class TimestampDeserialize extends JsonDeserializer<Timestamp> {
    @Override
    public Timestamp deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        return DateUtil.parseTimestamp(p.getText());
    }
}
