/*
 * Wraps a Retrofit service built in the constructor and exposes one call per backend endpoint.
 * Three methods enqueue the request themselves and report through an HNCallback. They turn an HTTP
 * error status, a transport failure, a missing body or a missing field into an HNError via
 * NoThrowError, and pass a parsed model to onSuccess. getNewOrder instead hands the raw Call back
 * to the caller. Every method uses the single HNService instance held by the factory.
 */
package cn.calsaza.hnbusiness.nativeui.server;

import android.text.TextUtils;

import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.common.error.NoThrowError;
import cn.calsaza.hnbusiness.nativeui.server.resp.AppVersion;
import cn.calsaza.hnbusiness.nativeui.server.resp.MultiLanguageTextResp;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HNClientFactory extends BaseServerClient {
    public final String TAG = HNClientFactory.class.getSimpleName();
    private HNService mService;

    public HNClientFactory() {
        // The service proxy is created once per factory, so every request made by this instance
        // goes through the same Retrofit setup returned by createRetrofit.
        mService = createRetrofit().create(HNService.class);
    }

    /**
     * 获取配置信息
     */
    public void getAppConfigInfo(HNCallback<AppConfigModel, HNError> callback) {
        // A new random number is passed on each call, so two requests do not normally carry the
        // same argument value.
        mService.getAppConfigInfo(Math.random()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-2xx reply reports the HTTP status code and message, and the body is not
                // read in that case.
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }
                
                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                // The Gson tree is serialized back to text and parsed again with fastjson into
                // AppConfigModel.
                AppConfigModel appConfigModel = JSONObject.parseObject(body.toString(), AppConfigModel.class);
                if (appConfigModel == null) {
                    callback.onFail(new NoThrowError(-1, "appVersion is null"));
                } else {
                    callback.onSuccess(appConfigModel);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures pass the Throwable itself into the error.
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 获取更新信息
     */
    public void getUpdateInfo(HNCallback<AppVersion, HNError> callback) {
        mService.getUpdateInfo(Math.random()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }
                JsonObject body = response.body();
                // Code -1 marks failures detected here in the client rather than reported by the
                // server.
                if (body == null || body.isJsonNull() || !body.isJsonObject()) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                // The version record sits at cfg_app_info.business.android. Each level must be a
                // JSON object, otherwise the callback fails with a message for that level and
                // parsing stops.
                JsonElement appConfig = body.get("cfg_app_info");
                if (appConfig == null || appConfig.isJsonNull() || !appConfig.isJsonObject()) {
                    callback.onFail(new NoThrowError(-1, "appConfig is null"));
                    return;
                }

                JsonElement business = appConfig.getAsJsonObject().get("business");
                if (business == null || business.isJsonNull() || !business.isJsonObject()) {
                    callback.onFail(new NoThrowError(-1, "android business apk info is null"));
                    return;
                }

                JsonElement portal = business.getAsJsonObject().get("android");
                if (portal == null || portal.isJsonNull() || !portal.isJsonObject()) {
                    callback.onFail(new NoThrowError(-1, "android portal apk info is null"));
                    return;
                }


                Gson gson = new Gson();
                // Only the innermost android object is mapped, so AppVersion is filled from its
                // version, update, size, note, url and force keys.
                AppVersion appVersion = gson.fromJson(portal, AppVersion.class);
                if (appVersion == null) {
                    callback.onFail(new NoThrowError(-1, "appVersion is null"));
                } else {
                    callback.onSuccess(appVersion);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * 查询新订单
     */
    public Call<JsonObject> getNewOrder(int userId) {
        // Unlike the other methods, this one does not enqueue the request. The caller must execute
        // or enqueue the returned Call and parse the body itself. The action name and the constant
        // 1 are the same on every query.
        return mService.getNewOrder("checkLastOrder", 1, userId);
    }

    public void getMultiLanguageText(String language, HNCallback<MultiLanguageTextResp, HNError> callback) {
        // A null or empty language falls back to "zh-CN", so a request without a language still
        // fetches the Chinese texts.
        String lang = TextUtils.isEmpty(language) ? "zh-CN" : language;
        mService.getMultiLanguageText(lang).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }
                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }
                Gson gson = new Gson();
                // The whole body is mapped without any field checks, and the result goes to
                // onSuccess without a null test.
                MultiLanguageTextResp resp = gson.fromJson(body, MultiLanguageTextResp.class);
                callback.onSuccess(resp);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }


}
