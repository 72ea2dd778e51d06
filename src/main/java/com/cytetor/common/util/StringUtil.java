/*
 * String helpers for null-or-empty checks and for joining elements with a separator.
 */
package com.cytetor.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String join(Object[] array, String separator) {
        return array == null ? null : join(Arrays.asList(array), separator);
    }

    public static String join(Collection<?> collection, String separator) {
        // String.valueOf turns null elements into "null", so [1, null] joined with "," gives
        // "1,null". A null array or collection gives null, and an empty one gives "".
        return collection == null ? null : collection.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
