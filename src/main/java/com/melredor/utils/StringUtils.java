/*
 * String helpers: a null-or-whitespace check and a comparison of dot-separated numeric versions.
 */
package com.melredor.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 按点分的数字逐段比较版本号，v1大于v2返回正数，相等返回0，小于返回负数
     */
    public static int compareVersion(String v1, String v2) {
        // Characters other than digits and dots are removed first. So "v1.10" against "1.9"
        // compares 1 with 1 and then 10 with 9, giving 1. A missing segment counts as 0, so "1.0"
        // equals "1".
        String[] a = v1.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = v2.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].length() > 0 ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].length() > 0 ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }
}
