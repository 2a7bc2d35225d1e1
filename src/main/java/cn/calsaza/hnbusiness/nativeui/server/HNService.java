package cn.calsaza.hnbusiness.nativeui.server;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 平台接口
 */
public interface HNService {

    /** 获取配置信息 */
    @GET("api/appConfig")
    Call<JsonObject> getAppConfigInfo(@Query("t") double t);

    /** 获取更新信息 */
    @GET("api/updateInfo")
    Call<JsonObject> getUpdateInfo(@Query("t") double t);

    /** 查询新订单 */
    @GET("api/order")
    Call<JsonObject> getNewOrder(@Query("action") String action, @Query("type") int type, @Query("uid") int uid);

    /** 获取多语言文本 */
    @GET("api/langText")
    Call<JsonObject> getMultiLanguageText(@Query("lang") String lang);
}
