/*
 * Moves cookies between the WebView CookieManager and saved preferences. It reads and sets cookies
 * for Constant.BASE_URL, clears all cookies, and rebuilds a URL's cookies from the saved user
 * cookie and app language. Every writing method ends with flush, so the changes reach persistent
 * storage.
 */
package cn.calsaza.hnbusiness.function.cookie;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.function.util.CookieRealmHelper;

/** WebView Cookie 工具 */
public class CookieUtils {

    /** 获取平台地址的 Cookie，没有时为 "" */
    public static String getCookie() {
        String cookie = CookieManager.getInstance().getCookie(Constant.BASE_URL);
        return cookie == null ? "" : cookie;
    }

    /** 清除全部 Cookie */
    public static void removeCookie(Context context) {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
    }

    /** 把保存的用户 Cookie 和语言写回 url */
    public static void syncCookie(Context context, String url) {
        CookieManager manager = CookieManager.getInstance();
        // setCookie takes one cookie per call, so the saved string is split on semicolons. For
        // example, "a=1; b=2" becomes "a=1" and "b=2". An empty saved value splits to a single ""
        // that is skipped.
        for (String pair : CookiePersistenceHelper.getCurrentCookie(context).split(";")) {
            String item = pair.trim();
            if (!item.isEmpty()) {
                manager.setCookie(url, item);
            }
        }
        String lang = CookieRealmHelper.getAppLanguage(context);
        if (!TextUtils.isEmpty(lang)) {
            manager.setCookie(url, "lang=" + lang);
        }
        manager.flush();
    }

    /** 在平台地址上设置语言 Cookie */
    public static void syncCookieLanguage(Context context, String lang) {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(Constant.BASE_URL, "lang=" + lang);
        manager.flush();
    }
}
