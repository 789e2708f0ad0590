/*
 * Mirrors the e, d and w signatures of android.util.Log, but each method discards its arguments.
 */
package com.talvibex.common;

public class Log {
    public static void e(String s, String s1) {
    }

    public static void d(String s, String s1) {
    }

    public static void w(String s, String s1) {
    }
}
