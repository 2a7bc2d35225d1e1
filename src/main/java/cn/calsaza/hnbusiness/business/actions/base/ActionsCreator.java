/*
 * Collects an Activity, a bridge WebView, a status listener and optional app keys into one
 * string-keyed map, then turns each request into an action sent through the Dispatcher singleton.
 * The with-methods return this, so they chain and are meant to run before the dispatch methods.
 * Each dispatch method passes that same map instance with a type string. Every one goes to the
 * store named "store_app_config" except the mini-program redirect, which goes to "store_wechat" as
 * a WeChatAction. Methods that take a listener first write it into the map, where it stays for
 * later dispatches from this instance.
 */
package cn.calsaza.hnbusiness.business.actions.base;

import android.app.Activity;

import cn.calsaza.hnbusiness.business.actions.AppAction;
import cn.calsaza.hnbusiness.business.actions.WeChatAction;
import cn.calsaza.hnbusiness.business.dispatcher.Dispatcher;
import cn.calsaza.hnbusiness.business.model.ImageDataModel;
import cn.calsaza.hnbusiness.function.listener.ResultListener;
import cn.calsaza.hnbusiness.function.listener.StatusListener;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.hnbusiness.uiplatform.webview.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Action 创建与分发
 */
public class ActionsCreator {


    /**
     * 回调的Activity
     */
    public final static String PARAMS_ACTIVITY = "activity";

    /**
     * WebView 容器
     */
    public final static String PARAMS_WEBVIEW = "webview";

    /**
     * 状态监听的回调
     */
    public final static String PARAMS_STATUS_LISTENER = "statusListener";

    /**
     * 结果监听
     */
    public final static String PARAM_RESULT_LISTENER = "listener";

    /**
     * 所需参数
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * Seeds the shared map with the three objects every action receives, under the PARAMS_
     * constants. Null arguments are stored as null values, since HashMap accepts them.
     */
    public ActionsCreator(Activity activity, BridgeWebView webView, StatusListener listener) {
        params.put(PARAMS_ACTIVITY, activity);
        params.put(PARAMS_WEBVIEW, webView);
        params.put(PARAMS_STATUS_LISTENER, listener);
    }

    /**
     * QQ 分享 AppID
     *
     * @param value appID
     */
    public ActionsCreator withQQAppID(String value) {
        // Each with-method writes one key and returns this so calls chain. Calling it again
        // replaces the earlier value under the same key.
        params.put("qqAppID", value);
        return this;
    }

    /**
     * QQ 分享 AppKey
     *
     * @param value appKey
     */
    public ActionsCreator withQQAppKey(String value) {
        params.put("qqAppKey", value);
        return this;
    }

    /**
     * 微信 AppID
     *
     * @param value appID
     */
    public ActionsCreator withWechatAppID(String value) {
        // The value enters the map only here, so a dispatch made before this call is handed a map
        // without "wxAppID".
        params.put("wxAppID", value);
        return this;
    }

    /**
     * Wechat appSecret
     *
     * @param value appSecret
     */
    public ActionsCreator withWechatSecret(String value) {
        params.put("wxAppSecret", value);
        return this;
    }

    /**
     * weibo appKey
     *
     * @param value appKey
     */
    public ActionsCreator withWeiboAkey(String value) {
        params.put("weiboAppId", value);
        return this;
    }

    /**
     * weibo secretKey
     *
     * @param value secretKey
     */
    public ActionsCreator withWeiboSkey(String value) {
        params.put("weiboAppSecret", value);
        return this;
    }

    /**
     * 微信小程序ID
     */
    public ActionsCreator withMiniProgramID(String value) {
        // register_redirectWXMiniProgram is the one dispatch that sends this map to "store_wechat"
        // rather than "store_app_config".
        params.put("wxMiniProgramID", value);
        return this;
    }


    /**
     * 请求app配置信息
     */
    public void register_getAppInfo() {
        // Dispatcher.dispatch looks the store up by name and calls onAction on the result, so a
        // store must already be registered under "store_app_config". Otherwise the lookup yields
        // null and the call throws NullPointerException. The type string is all that tells that
        // store which operation this is.
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_get_app_info", params));
    }

    /**
     * 处理通知数量
     */
    public void register_updateBadgeValue() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_update_app_badge_value", params));
    }

    /**
     * 获取应用推送状态
     */
    public void register_getPushStatus() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_get_push_status", params));
    }

    /**
     * 设置应用推送状态
     */
    public void register_setPushStatus() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_set_push_status", params));
    }

    /**
     * 获取本地缓存大小
     */
    public void register_getCacheSize() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_get_cache_size", params));
    }

    /**
     * 清除本地缓存
     */
    public void register_clearCache() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_clear_cache", params));
    }

    /**
     * 显示原生导航栏
     */
    public void do_showNavigationBar() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_show_navigationbar", params));
    }

    /**
     * 隐藏原生导航栏
     */
    public void do_hideNavigationBar() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_hide_navigationbar", params));
    }

    /**
     * 处理扫码
     */
    public void register_qr_scan(ResultListener<CallBackFunction> listener) {
        // The listener is written into the shared map before dispatching and never removed. It
        // remains under PARAM_RESULT_LISTENER for every later action from this instance until
        // another listener-taking method overwrites it.
        params.put(PARAM_RESULT_LISTENER, listener);
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_show_qrcode_scan", params));
    }

    /**
     * 处理下拉刷新
     */
    public void register_setDragRefresh(ResultListener<String> listener) {
        // Shares the PARAM_RESULT_LISTENER slot with register_qr_scan, register_getGeocoder and
        // register_back, so whichever of the four ran last decides which listener the map holds.
        params.put(PARAM_RESULT_LISTENER, listener);
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_set_drag_refresh", params));
    }

    /**
     * APP 退出登录
     */
    public void register_appLogout() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_app_logout", params));
    }

    /**
     * APP 登录完成
     */
    public void register_appLoginFinish() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_app_login_finish", params));
    }

    /**
     * 初始化地图定位
     */
    public void init_location() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_init_location", params));
    }

    /**
     * 跳转地图
     */
    public void register_to_map() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_to_map", params));
    }

    /**
     * 跳转应用导航
     */
    public void register_skipAppNavi() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_skip_App_Daohang", params));
    }

    /**
     * APP 多语言切换
     */
    public void register_changeLanguage() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_change_language", params));
    }

    /**
     * 根据经纬度获取地址
     */
    public void register_getGeocoder(ResultListener<CallBackFunction> listener) {
        params.put(PARAM_RESULT_LISTENER, listener);
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_get_geocoder", params));
    }

    /**
     * APP 返回事件
     */
    public void register_back(ResultListener<String> listener) {
        params.put(PARAM_RESULT_LISTENER, listener);
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_go_back", params));
    }

    /**
     * APP 刷新事件
     */
    public void register_pageReload() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_page_reload", params));
    }

    /**
     * APP 关闭webview
     */
    public void register_pageClose() {
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_page_close", params));
    }

    /**
     * 拉起微信小程序
     */
    public void register_redirectWXMiniProgram() {
        // The only method wrapped in WeChatAction and routed to "store_wechat". A store must be
        // registered under that name separately from "store_app_config".
        Dispatcher.INSTANCE.dispatch("store_wechat",
                new WeChatAction("type_redirect_wx_mini_program", params));
    }

    /**
     * APP 保存图片事件
     */
    public void register_saveImage(ResultListener<ImageDataModel> listener) {
        // Uses the literal key "resultListener", which is a different entry from
        // PARAM_RESULT_LISTENER. This listener therefore neither replaces nor is replaced by the
        // listeners of the other methods.
        params.put("resultListener", listener);
        Dispatcher.INSTANCE.dispatch("store_app_config",
                new AppAction("type_save_image", params));
    }

}
