package cn.calsaza.hnbusiness.function.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.util.Locale;
import java.util.UUID;

import cn.calsaza.hnbusiness.business.model.AppConfigModel;

/** 应用信息工具 */
public final class AppInfoUtils {
    /**
     * Keeps app-level settings in private "hn_app_info" preferences: a generated device ID, the
     * web page language, a JSON-serialised AppConfigModel and the privacy consent flag. It also
     * applies a locale to the app's resources. Getters return a default when nothing is stored: an
     * empty string, a new config, or false.
     */
    private static final String SP_NAME = "hn_app_info";
    private static final String KEY_DEVICE_UNIQUE = "device_unique_value";
    private static final String KEY_H5_LANGUAGE = "h5_language";
    private static final String KEY_APP_CONFIGS = "app_configs";
    private static final String KEY_AGREE_PRIVACY = "agree_privacy";

    /** 按字段序列化，使用 @JSONField 的名字，读回时与服务端数据同样解析 */
    private static final SerializeConfig FIELD_BASED = new SerializeConfig(true);

    private AppInfoUtils() {
    }

    /** 获取设备唯一标识，首次生成后保存 */
    public static synchronized String getSpDeviceUniqueValue(Context context) {
        SharedPreferences sp = sp(context);
        String value = sp.getString(KEY_DEVICE_UNIQUE, "");
        if (TextUtils.isEmpty(value)) {
            value = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_UNIQUE, value).apply();
        }
        return value;
    }

    /** 切换应用语言 */
    public static void updateLanguage(Context context, String region) {
        // Locale tags use hyphens, so a region such as "zh_CN" is rewritten to "zh-CN" before
        // forLanguageTag parses it. A null region throws here.
        Locale locale = Locale.forLanguageTag(region.replace('_', '-'));
        // Both the given context's resources and the application's are updated, so strings loaded
        // through either one pick up the locale. setDefault then covers code that formats with the
        // default locale.
        applyLocale(context.getResources(), locale);
        applyLocale(context.getApplicationContext().getResources(), locale);
        Locale.setDefault(locale);
    }

    /** 保存网页语言 */
    public static void updateH5Language(Context context, String region) {
        sp(context).edit().putString(KEY_H5_LANGUAGE, region).apply();
    }

    /** 获取网页语言，没有时返回空串 */
    public static String getH5Language(Context context) {
        return sp(context).getString(KEY_H5_LANGUAGE, "");
    }

    /** 获取保存的应用配置，没有时返回空配置 */
    public static AppConfigModel getAppConfigs(Context context) {
        String json = sp(context).getString(KEY_APP_CONFIGS, "");
        if (TextUtils.isEmpty(json)) {
            return new AppConfigModel();
        }
        return JSON.parseObject(json, AppConfigModel.class);
    }

    /** 保存应用配置 */
    public static void saveAppConfigs(Context context, AppConfigModel model) {
        sp(context).edit().putString(KEY_APP_CONFIGS, JSON.toJSONString(model, FIELD_BASED)).apply();
    }

    /** 是否已同意隐私政策 */
    public static boolean isAgreePrivacy(Context context) {
        return sp(context).getBoolean(KEY_AGREE_PRIVACY, false);
    }

    /** 保存隐私政策同意结果 */
    public static void setAgreePrivacy(Context context, boolean agree) {
        sp(context).edit().putBoolean(KEY_AGREE_PRIVACY, agree).apply();
    }

    private static void applyLocale(Resources resources, Locale locale) {
        // Copying the current configuration keeps other settings, such as font scale, as they are,
        // so only the locale changes when updateConfiguration applies it.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
