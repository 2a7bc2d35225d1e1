/*
 * Startup screen with no layout of its own: it requests the app configuration once and then hands
 * over to the home page. On success it saves the config through AppInfoUtils and logs it as JSON.
 * On failure it logs only the error message. Both outcomes call openHome, so the home page opens
 * on Constant.BASE_URL either way and the splash finishes.
 */
package cn.calsaza.uikit.ui.splash;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.Logger;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.server.HNClientFactory;
import cn.calsaza.uikit.ui.home.HomeActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

/** 启动页：获取应用配置后进入首页 */
public class SplashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HNClientFactory().getAppConfigInfo(new HNCallback<AppConfigModel, HNError>() {
            @Override
            public void onSuccess(AppConfigModel model) {
                // Saved before logging, so the config is kept even if the logging below throws.
                AppInfoUtils.saveAppConfigs(SplashActivity.this, model);
                // 按字段输出：AppConfigModel.toString 在缺少部分配置时会抛异常
                Logger.i("应用配置：" + JSON.toJSONString(model, new SerializeConfig(true)));
                openHome();
            }

            @Override
            public void onFail(HNError error) {
                Logger.i("获取应用配置失败：" + error.getMessage());
                openHome();
            }
        });
    }

    /** 打开首页并关闭启动页 */
    private void openHome() {
        HomeActivity.openHome(this, Constant.BASE_URL);
        // Finishing removes the splash, so going back from home does not return to it.
        finish();
    }
}
