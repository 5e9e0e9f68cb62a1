package com.blankj.utilcode.util;

/**
 * Stand-in for AndroidUtilCode's StringUtils.
 */
public class StringUtils {
    public static boolean equals(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && a.toString().contentEquals(b);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
