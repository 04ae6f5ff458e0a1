/*
 * Hands out Jackson ObjectMappers that ignore unknown JSON properties: one shared instance built
 * at class load, fresh ones on request, and generators from the shared mapper's factory.
 */
package com.lorrirex.common.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Writer;

/**
 * Jackson 工具
 */
public class JsonUtil {

    private static final ObjectMapper OBJECT_MAPPER = createJsonObjectMapper();

    /** 共享的ObjectMapper(忽略未知属性) */
    public static ObjectMapper getJsonObjectMapper() {
        return OBJECT_MAPPER;
    }

    /** 新建ObjectMapper(忽略未知属性) */
    public static ObjectMapper createJsonObjectMapper() {
        // With FAIL_ON_UNKNOWN_PROPERTIES off, reading skips fields the target class does not
        // declare instead of throwing.
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static JsonGenerator createJsonGenerator(Writer writer) throws IOException {
        return OBJECT_MAPPER.getFactory().createGenerator(writer);
    }
}
