/*
 * Each call builds a new Retrofit instance aimed at the platform base URL, with JSON converted
 * through Gson. Response callbacks are posted to a main-looper Handler, so callers can update
 * views directly.
 */
package cn.calsaza.hnbusiness.nativeui.server;

import android.os.Handler;
import android.os.Looper;

import cn.calsaza.hnbusiness.business.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 平台接口客户端基类
 */
public class BaseServerClient {

    /** 创建指向平台地址的 Retrofit，回调在主线程执行 */
    protected Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
