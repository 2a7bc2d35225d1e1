/*
 * Runs process-wide setup in a fixed order: base initialization with credentials read from string
 * resources, then the push service, then the printer service. After push initialization it records
 * the push token and push status in the shared AppInfoModel.
 */
package cn.calsaza.uikit;

import android.app.Application;

import cn.calsaza.hnbusiness.HNInitial;
import cn.calsaza.hnbusiness.business.model.AppInfoModel;
import cn.calsaza.hnbusiness.function.util.SunmiAidlUtil;

import push.PushService;

/** 应用入口：初始化基础配置、推送与打印服务 */
public class MerchantApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HNInitial.init(this, getString(R.string.wx_app_id), getString(R.string.wx_app_secret));
        PushService.init(this);
        // Read only after PushService.init. The status is stored as "off" when isStopped() is true
        // and as "on" otherwise.
        AppInfoModel.INSTANCE.pushToken = PushService.getToken();
        AppInfoModel.INSTANCE.pushStatus = PushService.isStopped() ? "off" : "on";
        SunmiAidlUtil.getInstance().connectPrinterService(this);
    }
}
