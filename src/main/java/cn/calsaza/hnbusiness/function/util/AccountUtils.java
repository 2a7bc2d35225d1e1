/*
 * Stores the logged-in user ID and the latest order detail string in private "hn_account"
 * preferences. The value -1 marks no account: it is the default when nothing is saved and the
 * value LogoutReceiver writes. Writes use apply, so reads see them at once while the disk write
 * happens later.
 */
package cn.calsaza.hnbusiness.function.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 登录账号工具 */
public final class AccountUtils {
    private static final String SP_NAME = "hn_account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ORDER_DETAIL = "order_detail";

    private AccountUtils() {
    }

    /** 获取当前登录用户 ID，未登录时返回 -1 */
    public static int getAccountUserId(Context context) {
        return sp(context).getInt(KEY_USER_ID, -1);
    }

    /** 保存当前登录用户 ID */
    public static void setAccount(Context context, int userId) {
        sp(context).edit().putInt(KEY_USER_ID, userId).apply();
    }

    /** 保存最新订单详情 */
    public static void setOrderDetail(Context context, String orderDetail) {
        sp(context).edit().putString(KEY_ORDER_DETAIL, orderDetail).apply();
    }

    /** 获取最新订单详情，没有时返回空串 */
    public static String getOrderDetail(Context context) {
        return sp(context).getString(KEY_ORDER_DETAIL, "");
    }

    /** 清除订单详情 */
    public static void clearOrderDetail(Context context) {
        sp(context).edit().remove(KEY_ORDER_DETAIL).apply();
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
