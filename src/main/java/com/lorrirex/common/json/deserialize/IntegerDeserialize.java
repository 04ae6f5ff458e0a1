/*
 * Jackson deserializer that reads the current token's text and converts it with Integer.parseInt,
 * so both 42 and "42" give 42; text that is not a valid int throws NumberFormatException.
 */
package com.lorrirex.common.json.deserialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class IntegerDeserialize extends JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        return Integer.parseInt(p.getText());
    }
}
