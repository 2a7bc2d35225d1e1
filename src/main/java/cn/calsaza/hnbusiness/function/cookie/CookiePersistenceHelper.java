/*
 * Saves one user cookie string under a single key in the private preferences file that
 * CookieRealmHelper also uses for the app language. Writes use apply, so later reads see them at
 * once while the disk write happens later. Reading before any save returns the empty string.
 */
package cn.calsaza.hnbusiness.function.cookie;

import android.content.Context;
import android.content.SharedPreferences;

/** 用户 Cookie 持久化（SharedPreferences "hn_cookie"） */
public class CookiePersistenceHelper {

    private static final String PREFS = "hn_cookie";
    private static final String KEY_USER_COOKIE = "user_cookie";

    /** 保存当前用户 Cookie */
    public static void updateCurrentCookie(Context context, String cookie) {
        prefs(context).edit().putString(KEY_USER_COOKIE, cookie).apply();
    }

    /** 读取保存的用户 Cookie，没有时为 "" */
    public static String getCurrentCookie(Context context) {
        return prefs(context).getString(KEY_USER_COOKIE, "");
    }

    /** 清除保存的用户 Cookie */
    public static void clearUserCookie(Context context) {
        prefs(context).edit().remove(KEY_USER_COOKIE).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
