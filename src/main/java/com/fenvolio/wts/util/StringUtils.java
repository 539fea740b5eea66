/*
 * Null-and-empty checks for strings; isNullOrEmpty also counts the literal text "null" as empty.
 */
package com.fenvolio.wts.util;

/**
 * 字符串判空工具。
 */
public class StringUtils {

    /** null 或 "" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** null、"" 或 "null"（String.valueOf(null) 的结果） */
    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str) || "null".equals(str);
    }
}
