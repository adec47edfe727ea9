/*
 * Null-or-empty checks. isNullWithTrim also treats whitespace-only strings as empty, but isEmpty
 * does not, so "  " gives different results.
 */
package com.wellanex.howard.utils;

/**
 * 字符串判断
 */
public class StringUtils {

    /** null、空串或只有空白字符 */
    public static boolean isNullWithTrim(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** null 或空串 */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
