/*
 * Jackson deserializer for Boolean fields that returns true only when the token text is exactly
 * "1". Any other text, including "true" or "0", gives false.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class CustomBooleanDeserialize extends JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException {
		String value = p.getText();
		if("1".equals(value)) {
			return true;
		}
		return false;
	}

}
