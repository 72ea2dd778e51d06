/*
 * Null-safe conversion helpers; toString maps null to null instead of the text "null".
 */
package com.cytetor.common.util;

/**
 * 类型转换工具类
 */
public class Convert {

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }
}
