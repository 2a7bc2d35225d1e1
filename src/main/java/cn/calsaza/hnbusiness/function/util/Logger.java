/*
 * Writes info-level messages to Logcat under one fixed tag shared by the whole library.
 */
package cn.calsaza.hnbusiness.function.util;

import android.util.Log;

/** 日志工具 */
public final class Logger {
    private static final String TAG = "HNBusiness";

    private Logger() {
    }

    /** 输出信息日志 */
    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
