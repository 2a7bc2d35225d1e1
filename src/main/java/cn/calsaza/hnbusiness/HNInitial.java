/*
 * Holds one process-wide instance with the application Context and WeChat app ID and secret. init
 * must run before any getter is used, because every field stays null until then.
 */
package cn.calsaza.hnbusiness;

import android.content.Context;

/**
 * 业务库初始化
 */
public class HNInitial {

    private static final HNInitial INSTANCE = new HNInitial();

    private Context context;
    private String wxAppID;
    private String wxAppSecret;

    private HNInitial() {
    }

    /** 获取单例 */
    public static HNInitial getSingleton() {
        return INSTANCE;
    }

    /** 初始化：保存应用上下文和微信配置 */
    public static void init(Context ctx, String wxAppId, String wxAppSecret) {
        // Keeping the application context instead of ctx stops a passed-in Activity from being
        // held by the static instance after it is destroyed.
        INSTANCE.context = ctx.getApplicationContext();
        INSTANCE.wxAppID = wxAppId;
        INSTANCE.wxAppSecret = wxAppSecret;
    }

    /** 获取应用上下文 */
    public Context getContext() {
        return context;
    }

    /** 获取微信 AppID */
    public String getWxAppID() {
        return wxAppID;
    }

    /** 获取微信 AppSecret */
    public String getWxAppSecret() {
        return wxAppSecret;
    }
}
