/*
 * Robolectric tests for SplashActivity against a local PlatformServer. launch() builds the splash
 * screen and pumps the main looper until it starts an activity. It then checks that the activity
 * is HomeActivity with a LoadUrl whose isAdvLoad is false, and that the splash screen finished.
 * One test checks that the server's config was saved and home loads the base URL; the other stops
 * the server first and still expects home to open. tearDown restores the static BASE_URL read when
 * the instance was created.
 */
package cn.calsaza.uikit.ui.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.LoadUrl;
import cn.calsaza.uikit.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final String oldBase = Constant.BASE_URL;
    private PlatformServer server = new PlatformServer(0);

    @After
    public void tearDown() {
        server.stop();
        Constant.BASE_URL = oldBase;
    }

    /** Opens the launcher and waits (at most 10 s) for the activity it starts. */
    private Intent launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = null;
        // Compares wall-clock time against a 10 s deadline. idle() runs what the fetch posted
        // back, and the 20 ms sleep happens only while nothing has started.
        for (long end = System.currentTimeMillis() + 10_000; home == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(splash).getNextStartedActivity();
            if (home == null) Thread.sleep(20);
        }
        assertNotNull("no activity started", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(((LoadUrl) home.getParcelableExtra("cn.calsaza.uikit.ui.loadUrl")).isAdvLoad());
        assertTrue(splash.isFinishing());
        return home;
    }

    @Test
    public void startKeepsConfigAndOpensHome() throws Exception {
        // currency is sent as a JSON string but is expected back as an object whose short name is
        // CNY; the other checked fields come from the server's defaults.
        server.config.addProperty("currency", "{\"symbol\":\"¥\",\"short\":\"CNY\"}");
        server.start();
        Constant.BASE_URL = server.baseUrl();
        Intent home = launch();

        AppConfigModel c = AppInfoUtils.getAppConfigs(RuntimeEnvironment.getApplication());
        assertEquals("商家助手平台", c.getWebName());
        assertEquals("商家助手", c.getShortName());
        assertEquals(3, c.getCourierNoticeCount());
        assertEquals(2, c.getBusinessNoticeCount());
        assertTrue(c.isExitAfterDisagreePrivacy());
        assertEquals("隐私政策内容", c.getPrivacy());
        assertEquals("amap", c.getCurrentMapType());
        assertEquals(server.baseUrl(), c.getAndroidIndex());
        assertEquals("CNY", c.getCurrency().getShortName());

        ActivityController<HomeActivity> act = Robolectric.buildActivity(HomeActivity.class, home).setup();
        WebView bwv = act.get().findViewById(R.id.bwv_content);
        assertEquals(Constant.BASE_URL, shadowOf(bwv).getLastLoadedUrl());
        act.destroy();
    }

    @Test
    public void failedFetchStillOpensHome() throws Exception {
        server.start();
        Constant.BASE_URL = server.baseUrl();
        // Stopping the server after its URL is taken makes the config fetch fail, so no web name
        // is saved.
        server.stop();
        launch();
        Application app = RuntimeEnvironment.getApplication();
        assertNull(AppInfoUtils.getAppConfigs(app).getWebName());
    }
}
