/*
 * Stand-in for the Android device that hosts the app: Robolectric plays the system. It starts the
 * platform stand-in (unless -Dhost.platform=off), opens the launcher as a person would, and does
 * only the host's part: it delivers the started activities and services and, as a web engine
 * would, reports the first page as finished. It prints what the app shows.
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        PlatformServer platform = null;
        if (!"off".equals(System.getProperty("host.platform"))) {
            platform = new PlatformServer(0);
            platform.start();
            Constant.BASE_URL = platform.baseUrl();
        }
        System.out.println("[host] platform: " + (platform == null ? "stopped, " : "") + Constant.BASE_URL);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent home = null;
        for (int i = 0; i < 100 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            home = app.getNextStartedActivity();
            if (home == null) {
                Thread.sleep(50);
            }
        }
        System.out.println("[host] SplashActivity finished: " + splash.isFinishing());
        AppConfigModel config = AppInfoUtils.getAppConfigs(splash);
        System.out.println("[host] config kept: cfg_webname=" + config.getWebName()
                + " peisong_noticeCount=" + config.getCourierNoticeCount()
                + " business_noticeCount=" + config.getBusinessNoticeCount()
                + " peisong_map_current=" + config.getCurrentMapType());
        if (home == null) {
            System.out.println("[host] no activity was started");
            return;
        }
        System.out.println("[host] started: " + home.getComponent().getClassName());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        WebView webView = activity.findViewById(R.id.bwv_content);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        System.out.println("[host] HomeActivity loaded in bwv_content: " + loaded);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded);
        for (Intent service; (service = app.getNextStartedService()) != null; ) {
            if (service.getComponent() != null) {
                System.out.println("[host] service started: " + service.getComponent().getClassName());
            }
        }
        if (platform != null) {
            platform.stop();
        }
    }
}
