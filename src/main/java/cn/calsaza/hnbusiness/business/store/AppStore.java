/*
 * Turns AppAction messages into JavaScript bridge handlers on the store's web view. onAction picks
 * a method by the action's type string. Most methods register a named handler that runs later,
 * when the page calls it; the navigation bar methods instead call a page-side handler at once.
 * Handlers reach native work through the inherited activity and control fields, issuing commands
 * with a map of arguments, or pass the bridge callback or page data to a ResultListener taken from
 * the action data. AppInfoModel.INSTANCE.pushStatus is written by the login and push handlers and
 * read back by getAppPushStatus.
 */
package cn.calsaza.hnbusiness.business.store;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.calsaza.hnbusiness.business.actions.AppAction;
import cn.calsaza.hnbusiness.business.event.EventOnForcePageReload;
import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.business.model.AppInfoModel;
import cn.calsaza.hnbusiness.business.model.ImageDataModel;
import cn.calsaza.hnbusiness.business.model.LoginFinishModel;
import cn.calsaza.hnbusiness.business.model.MapDataModel;
import cn.calsaza.hnbusiness.business.store.base.Store;
import cn.calsaza.hnbusiness.function.command.BadgeCommand;
import cn.calsaza.hnbusiness.function.command.LogoutCommand;
import cn.calsaza.hnbusiness.function.command.PushBindCommand;
import cn.calsaza.hnbusiness.function.command.PushOffCommand;
import cn.calsaza.hnbusiness.function.command.PushOnCommand;
import cn.calsaza.hnbusiness.function.command.PushUnBindCommand;
import cn.calsaza.hnbusiness.function.cookie.CookiePersistenceHelper;
import cn.calsaza.hnbusiness.function.cookie.CookieUtils;
import cn.calsaza.hnbusiness.function.listener.ResultListener;
import cn.calsaza.hnbusiness.function.receiver.BadgeReceiver;
import cn.calsaza.hnbusiness.function.receiver.LogoutReceiver;
import cn.calsaza.hnbusiness.function.receiver.PushBindReceiver;
import cn.calsaza.hnbusiness.function.receiver.PushOffReceiver;
import cn.calsaza.hnbusiness.function.receiver.PushOnReceiver;
import cn.calsaza.hnbusiness.function.receiver.PushUnBindReceiver;
import cn.calsaza.hnbusiness.function.util.AccountUtils;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.CommonUtil;
import cn.calsaza.hnbusiness.function.util.CookieRealmHelper;
import cn.calsaza.hnbusiness.function.util.Logger;
import cn.calsaza.hnbusiness.function.util.SPUtils;
import cn.calsaza.hnbusiness.map.model.NavMapInfo;
import cn.calsaza.hnbusiness.map.widget.MapDialogFragment;
import cn.calsaza.hnbusiness.uiplatform.webview.CallBackFunction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Function: app store
 */
public class AppStore extends Store<AppAction> {

    /**
     * Dispatches on the action type, and unknown types fall to default and register nothing. A
     * handler is registered only once its matching action has arrived here.
     */
    @Override
    public void onAction(AppAction appAction) {
        super.onAction(appAction);
        Map data = appAction.getData();
        switch (appAction.getType()) {
            case "type_skip_App_Daohang":
                skipAppNavi();
                break;
            case "type_to_map":
                appToMap();
                break;
            case "type_get_app_info":
                getAppInfo();
                break;
            case "type_update_app_badge_value":
                updateBadge();
                break;
            case "type_hide_navigationbar":
                hideNavigationBar();
                break;
            case "type_show_navigationbar":
                showNavigationBar();
                break;
            case "type_go_back":
                // Cases that need a listener read it from the action data and skip registration
                // entirely when the data map is null; a map without the entry passes a null
                // listener.
                if (data != null)
                    goBack((ResultListener) data.get("listener"));
                break;
            case "type_page_reload":
                pageReload();
                break;
            case "type_page_close":
                pageClose();
                break;
            case "type_clear_cache":
                clearCache();
                break;
            case "type_get_push_status":
                getPushStatus();
                break;
            case "type_set_push_status":
                setPushStatus();
                break;
            case "type_get_cache_size":
                getCacheSize();
                break;
            case "type_get_geocoder":
                if (data != null)
                    getGeocoder((ResultListener) data.get("listener"));
                break;
            case "type_set_drag_refresh":
                if (data != null)
                    setDragRefresh((ResultListener) data.get("listener"));
                break;
            case "type_app_logout":
                logout();
                break;
            case "type_show_qrcode_scan":
                if (data != null)
                    showQRCodeScan((ResultListener) data.get("listener"));
                break;
            case "type_app_login_finish":
                loginFinish();
                break;
            case "type_change_language":
                changeLanguage();
                break;
            case "type_save_image":
                // Unlike the other listener cases, this one reads its listener under the key
                // "resultListener", so a map that only has "listener" yields null here.
                if (data != null)
                    saveImage((ResultListener)data.get("resultListener"));
                break;
            default:
                break;
        }
    }

    /**
     * JS 调用保存图片到相册功能
     */
    private void saveImage(ResultListener<ImageDataModel> listener){
        // Wraps the page's value string (empty when absent) and the bridge callback in an
        // ImageDataModel, so the listener can reply itself; the handler also replies "success" as
        // soon as the listener returns.
        webView.registerHandler("saveImage", (data, function) -> {
            JSONObject json = JSON.parseObject(data);
            String value = json.getString("value") == null ? "" : json.getString("value");
            ImageDataModel imageModel = new ImageDataModel(value);
            imageModel.setFunction(function);
            if (listener != null)
                listener.onResult(imageModel);
            if (function != null)
                function.onCallBack("success");
        });
    }

    /**
     * JS 调用app刷新当前页面
     */
    private void pageReload() {
        webView.registerHandler("pageReload", (data, function) -> {
            // new Handler() binds to the Looper of the thread running this bridge callback, and
            // post defers the reload event to a later turn of that loop instead of raising it
            // inside the callback.
            Handler handler = new Handler();
            handler.post(() -> {
                //当前webView强制刷新
                EventBus.getDefault().post(new EventOnForcePageReload(false));
            });
        });
    }

    /**
     * JS 调用app关闭当前页面
     */
    private void pageClose() {
        webView.registerHandler("pageClose", (data, function) -> {
            if (activity != null) {
                activity.finish();
            }
        });
    }

    /**
     * JS 调用app返回上一页
     */
    private void goBack(ResultListener<String> listener) {
        // Passes the raw page data string to the listener unchanged; the bridge callback is not
        // answered here.
        webView.registerHandler("goBack", (data, function) -> {
            if (listener != null) {
                listener.onResult(data);
            }
        });
    }

    /**
     * JS 调用app更改语言
     */
    private void changeLanguage() {
        webView.registerHandler("changeLanguage", (data, function) -> {
            // A null payload is ignored, while a payload without "region" goes on with an empty
            // region.
            if (data == null) {
                return;
            }
            JSONObject json = JSON.parseObject(data);
            String region = json.getString("region") == null ? "" : json.getString("region");
            // The native locale, the page locale and the stored language are updated, and the
            // stored cookie is rewritten from the live cookie, before the reload event is posted,
            // so the reload follows every setting change.
            AppInfoUtils.updateLanguage(activity, region);
            AppInfoUtils.updateH5Language(activity, region);
            CookieRealmHelper.updateAppLanguage(activity, region);
            CookieRealmHelper.updateCurrentCookie(activity, CookieUtils.getCookie(), "");
            EventBus.getDefault().post(new EventOnForcePageReload(true));
        });
    }

    /**
     * JS 调用app获取位置信息
     */
    private void getGeocoder(ResultListener<CallBackFunction> listener) {
        // Hands the bridge callback itself to the listener, so the reply to the page comes from
        // the listener, not from here.
        webView.registerHandler("getGeocoder", (data, function) -> {
            if (listener != null) {
                listener.onResult(function);
            }

        });
    }

    /**
     * JS 调用app获取应用信息
     */
    private void getAppInfo() {
        webView.registerHandler("getAppInfo", (data, function) -> {
            // Replies with a JSON object of five fields; version and serial fall back to "" when
            // no activity is attached, and pushToken is sent as AppInfoModel holds it.
            JSONObject json = new JSONObject();
            json.put("device", "android");
            json.put("version", activity == null ? "" : CommonUtil.getVersionName(activity));
            json.put("pushToken", AppInfoModel.INSTANCE.pushToken);
            json.put("title", Build.BRAND + " " + Build.PRODUCT);
            json.put("serial", activity != null ? AppInfoUtils.getSpDeviceUniqueValue(activity) : "");
            Logger.i("getAppInfo， callback data:" + json.toJSONString());
            function.onCallBack(json.toJSONString());
        });
    }

    /**
     * JS 调用app登出
     */
    private void logout() {
        webView.registerHandler("appLogout", (data, function) -> {
            statusListener.start();

            // One argument map feeds both commands: logout and push unbind each receive the
            // activity and the stored "pushPassport" value as userID, and neither passes a result
            // callback.
            Map map = new HashMap();
            map.put("activity", activity);
            map.put("userID", SPUtils.getString("pushPassport"));
            control.doCommand(new LogoutCommand(new LogoutReceiver()), map, null);
            control.doCommand(new PushUnBindCommand(new PushUnBindReceiver()), map, null);
            Log.e("AppStore", "userId=" + AccountUtils.getAccountUserId(activity));
            // Persisted user cookies and the live cookie are both cleared after the two commands
            // are issued.
            CookiePersistenceHelper.clearUserCookie(activity.getApplicationContext());
            CookieUtils.removeCookie(activity.getApplicationContext());
        });
    }

    /**
     * JS 通知app登录完成
     */
    private void loginFinish() {
        webView.registerHandler("appLoginFinish", (data, function) -> {
            // The passport must be a decimal integer string: Integer.parseInt turns it into the
            // stored account id, and the same string is sent as userID for the push bind.
            LoginFinishModel loginFinishModel = JSON.parseObject(data, LoginFinishModel.class);
            Map bindMap = new HashMap();
            bindMap.put("userID", loginFinishModel.passport);
            //登录完成，设置账号
            AccountUtils.setAccount(activity, Integer.parseInt(loginFinishModel.passport));

            //保存当前cookie
            CookiePersistenceHelper.updateCurrentCookie(activity, CookieUtils.getCookie());
            Log.e("AppStore", "passport=" + loginFinishModel.passport);
            // The bind runs after the account and cookie are saved; only a non-null true result
            // sets pushStatus to "on", while false or null keeps the previous value.
            control.doCommand(new PushBindCommand(new PushBindReceiver()), bindMap, (result) -> {
                if (result == null) {
                    return;
                }
                if ((boolean) result) {
                    AppInfoModel.INSTANCE.pushStatus = "on";
                }
            });
        });
    }

    /**
     * JS 调用app地图
     */
    private void appToMap() {
        webView.registerHandler("skipAppMap", (data, function) -> {
            MapDataModel datamodel = JSON.parseObject(data, MapDataModel.class);
            //获取本地存储的地图类型
            AppConfigModel appConfigModel = AppInfoUtils.getAppConfigs(activity);
            String mapType = TextUtils.isEmpty(appConfigModel.getCurrentMapType()) ? "" : appConfigModel.getCurrentMapType();
        });
    }

    /**
     * JS 调用app导航
     */
    private void skipAppNavi() {
        webView.registerHandler("skipAppDaohang", (data, function) -> {
            // Without an activity there is no fragment manager for the dialog, so the call is
            // dropped before the payload is parsed.
            if(activity == null){
                return;
            }
            // A null model gives an empty name and coordinates 0,0; a present model needs latitude
            // and longitude strings that Double.parseDouble accepts.
            MapDataModel datamodel = JSON.parseObject(data, MapDataModel.class);
            AppConfigModel appConfigModel = AppInfoUtils.getAppConfigs(activity);
            String mapType = TextUtils.isEmpty(appConfigModel.getCurrentMapType()) ? "" : appConfigModel.getCurrentMapType();
            //弹框
            NavMapInfo mapInfo = new NavMapInfo(datamodel == null ? "" : datamodel.getLocationName(),
                    datamodel == null ? 0 : Double.parseDouble(datamodel.getLatitude()),
                    datamodel == null ? 0 : Double.parseDouble(datamodel.getLongitude()),
                    CommonUtil.isAPKExist(activity, "com.baidu.BaiduMap"),
                    CommonUtil.isAPKExist(activity, "com.autonavi.minimap"),
                    CommonUtil.isAPKExist(activity, "com.google.android.apps.maps"),
                    CommonUtil.isAPKExist(activity, "ru.yandex.yandexmaps"));
            // Along with the place, the dialog gets four flags, each telling whether one map app
            // is installed, checked by package name on each call.
            MapDialogFragment mapDialogFragment = MapDialogFragment.newInstance(mapInfo);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, at the cost that the addition may not survive a state restore.
            activity.getSupportFragmentManager().beginTransaction().add(mapDialogFragment, "").commitAllowingStateLoss();
        });
    }

    /**
     * JS 调用app获取推送通知
     */
    private void getPushStatus() {
        webView.registerHandler("getAppPushStatus", (data, function) -> {
            // Replies with the cached value in AppInfoModel, which loginFinish and
            // refreshPushStatus update.
            function.onCallBack(AppInfoModel.INSTANCE.pushStatus);
        });
    }

    /**
     * JS 调用app设置推送通知
     */
    private void setPushStatus() {
        webView.registerHandler("setAppPushStatus", (data, function) -> {

            // Null data, or JSON that parses to null, returns without replying to the page.
            if (data == null)
                return;

            JSONObject json = JSON.parseObject(data);
            if (json == null)
                return;

            //访问原生功能
            String pushStatus = json.getString("pushStatus");
            // An account id of -1 means no account and is sent as an empty userID.
            String userID = -1 == AccountUtils.getAccountUserId(activity) ? "" : String.valueOf(AccountUtils.getAccountUserId(activity));
            refreshPushStatus(pushStatus, userID, function);
        });
    }

    /**
     * 关闭/开启/通知
     */
    private void refreshPushStatus(String ps, String userId, CallBackFunction function) {
        Map map = new HashMap();
        map.put("activity", activity);
        map.put("userID", userId);
        // ps must be non-null; "on" runs push-on and any other value push-off. For
        // {"pushStatus":"on"}, a true result stores and replies "on", a false result replies the
        // unchanged stored status, and a null result sends no reply.
        if (ps.equals("on")) {
            control.doCommand(new PushOnCommand(new PushOnReceiver()), map, (result) -> {
                if (result == null) {
                    return;
                }
                if ((boolean) result) {
                    AppInfoModel.INSTANCE.pushStatus = "on";
                }
                if (function != null)
                    function.onCallBack(AppInfoModel.INSTANCE.pushStatus);
            });
        } else {
            // Push-off stores "off" whatever the command result, then replies with it.
            control.doCommand(new PushOffCommand(new PushOffReceiver()), map, (result) -> {
                AppInfoModel.INSTANCE.pushStatus = "off";
                if (function != null)
                    function.onCallBack(AppInfoModel.INSTANCE.pushStatus);
            });

        }
    }

    /**
     * JS 调用app更新badge引用
     */
    private void updateBadge() {
        // The badge string goes to BadgeCommand as it is, and "success" is replied at once because
        // the command gets no result callback.
        webView.registerHandler("updateAPPBadgeValue", (data, function) -> {
            JSONObject json = JSON.parseObject(data);
            String badge = json.getString("badge");
            Logger.i("data : " + data);
            Map badgeMap = new HashMap();
            badgeMap.put("activity", activity);
            badgeMap.put("badgeCount", badge);
            control.doCommand(new BadgeCommand(new BadgeReceiver()), badgeMap, null);
            function.onCallBack("success");
        });
    }

    /**
     * APP 调用JS 显示NavigationBar
     */
    private void showNavigationBar() {
        // Sends an empty payload to the page's handler and ignores the page's response.
        webView.callHandler("showNavigationBar", "", function -> {
        });
    }

    /**
     * APP 调用JS 隐藏NavigationBar
     */
    private void hideNavigationBar() {
        webView.callHandler("hideNavigationBar", "", function -> {
        });
    }

    /**
     * JS 调用app获取应用缓存大小
     */
    private void getCacheSize() {
        webView.registerHandler("updateCacheSize", (data, function) -> {
            // Only logs the computed size; nothing is replied to the page.
            Logger.i("cache size : " + CommonUtil.getTotalCacheSize(activity));
        });
    }

    /**
     * JS 调用app清楚缓存
     */
    private void clearCache() {
        webView.registerHandler("cleanCache", (data, function) -> {
            CommonUtil.clearCache(activity);
            // Replies with a fixed success message once CommonUtil.clearCache has returned.
            function.onCallBack("缓存清理成功");
        });
    }

    /**
     * JS 调用app打开二维码扫码器
     */
    private void showQRCodeScan(ResultListener<CallBackFunction> listener) {
        webView.registerHandler("QRCodeScan", (data, function) -> {
                    // As in getGeocoder, the bridge callback goes to the listener, so the scan
                    // result is sent back from there.
                    listener.onResult(function);
                }
        );

    }

    /**
     * JS 调用app设置下拉刷新
     */
    private void setDragRefresh(ResultListener<String> listener) {
        webView.registerHandler("setDragRefresh", (data, function) -> {
                    JSONObject json = JSON.parseObject(data);
                    // Forwards the "value" string, null when the key is absent, to the listener.
                    listener.onResult(json.getString("value"));
                }
        );

    }
}
