/*
 * Keeps the last saved latitude and longitude in private "hn_location" preferences.
 * SharedPreferences has no double type, so each value is stored as the long holding its raw
 * IEEE-754 bits and converted back when read.
 */
package cn.calsaza.hnbusiness.function.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 最近定位位置工具 */
public final class LocationUtils {
    private static final String SP_NAME = "hn_location";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    private LocationUtils() {
    }

    /** 获取最近一次定位的经度，没有时返回 0 */
    public static double getCurrentLongitude(Context context) {
        return read(context, KEY_LONGITUDE);
    }

    /** 获取最近一次定位的纬度，没有时返回 0 */
    public static double getCurrentLatitude(Context context) {
        return read(context, KEY_LATITUDE);
    }

    /** 保存最近一次定位 */
    public static void saveLocation(Context context, double latitude, double longitude) {
        sp(context).edit()
                .putLong(KEY_LATITUDE, Double.doubleToRawLongBits(latitude))
                .putLong(KEY_LONGITUDE, Double.doubleToRawLongBits(longitude))
                .apply();
    }

    private static double read(Context context, String key) {
        SharedPreferences sp = sp(context);
        // The bit conversion loses nothing. For example, saving 31.5 stores
        // doubleToRawLongBits(31.5), and reading it back returns exactly 31.5.
        return sp.contains(key) ? Double.longBitsToDouble(sp.getLong(key, 0L)) : 0;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
