/*
 * Builds Jackson ObjectMappers with a shared setup; a caller can pass a SimpleModule holding its
 * own serializers.
 */
package com.cytetor.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * JSON 对象转换工具类
 */
public class BeanConvert {

    public static SimpleModule newSimpleModule() {
        return new SimpleModule();
    }

    public static ObjectMapper newObjectMapper() {
        return newObjectMapper(newSimpleModule());
    }

    public static ObjectMapper newObjectMapper(SimpleModule simpleModule) {
        // findAndRegisterModules adds the Jackson modules found on the classpath before the given
        // module. Unknown JSON properties are ignored rather than failing deserialization.
        return new ObjectMapper().findAndRegisterModules().registerModule(simpleModule)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }
}
