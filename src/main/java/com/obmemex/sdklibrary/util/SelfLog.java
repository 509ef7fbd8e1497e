/*
 * Gated Log wrappers forming a second, internal log channel: each overload returns without logging
 * unless the private SELF_DEBUG flag is true. One-argument calls use the fixed bracketed tag and
 * two-argument calls use the caller's tag.
 */
package com.obmemex.sdklibrary.util;

import android.util.Log;

/**
 * 打印内部信息日志
 * 注意：本日志只能在SELF_DEBUG＝true的状态下才能有效
 */
public class SelfLog {

    //TIGA的日志tag
    private static final String TIGA_TAG = "[SELF_LOG>>>>>>>>>]";
    /**
     * Nothing in this class assigns it after initialization, so while it stays false every method
     * here does nothing.
     */
    private static boolean SELF_DEBUG = false;

    //debug
    public static void i(String msg) {
        if (SELF_DEBUG)
            Log.i(TIGA_TAG, msg);
    }

    public static void d(String msg) {
        if (SELF_DEBUG)
            Log.d(TIGA_TAG, msg);
    }

    public static void e(String msg) {
        if (SELF_DEBUG)
            Log.e(TIGA_TAG, msg);
    }

    public static void v(String msg) {
        if (SELF_DEBUG)
            Log.v(TIGA_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (SELF_DEBUG)
            Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (SELF_DEBUG)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (SELF_DEBUG)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (SELF_DEBUG)
            Log.v(tag, msg);
    }
}
