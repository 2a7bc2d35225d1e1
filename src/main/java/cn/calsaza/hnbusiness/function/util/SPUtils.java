/*
 * String storage in the private "hn_sp" preferences, reached through the Context saved by
 * HNInitial. init must run first, or sp() fails on a null context. Missing keys read as "".
 */
package cn.calsaza.hnbusiness.function.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.calsaza.hnbusiness.HNInitial;

/** 通用键值存储工具 */
public final class SPUtils {
    private static final String SP_NAME = "hn_sp";

    private SPUtils() {
    }

    /** 读取字符串，不存在时返回空串 */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    /** 保存字符串 */
    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    private static SharedPreferences sp() {
        return HNInitial.getSingleton().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
