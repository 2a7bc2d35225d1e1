/*
 * Saves the app language in the same "hn_cookie" preferences file as CookiePersistenceHelper,
 * under its own key so the two values never overwrite each other. CookieUtils.syncCookie reads
 * this language back as a lang cookie. The cookie writer here delegates and ignores its third
 * argument.
 */
package cn.calsaza.hnbusiness.function.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.calsaza.hnbusiness.function.cookie.CookiePersistenceHelper;

/** 语言与 Cookie 的保存（与 CookiePersistenceHelper 共用 "hn_cookie"） */
public class CookieRealmHelper {

    private static final String PREFS = "hn_cookie";
    private static final String KEY_APP_LANGUAGE = "app_language";

    /** 保存应用语言 */
    public static void updateAppLanguage(Context context, String region) {
        prefs(context).edit().putString(KEY_APP_LANGUAGE, region).apply();
    }

    /** 读取应用语言，没有时为 "" */
    public static String getAppLanguage(Context context) {
        return prefs(context).getString(KEY_APP_LANGUAGE, "");
    }

    /** 保存当前用户 Cookie */
    public static void updateCurrentCookie(Context context, String cookie, String unused) {
        CookiePersistenceHelper.updateCurrentCookie(context, cookie);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
