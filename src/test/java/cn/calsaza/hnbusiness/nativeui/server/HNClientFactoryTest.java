/*
 * Robolectric tests of HNClientFactory against a local PlatformServer, whose base URL becomes
 * Constant.BASE_URL before each test, and a MockWebServer that serves scripted failures. cb()
 * clears got and returns a callback that stores either the success value or the HNError there;
 * await() then waits for it. Each request needs a fresh cb() first, or await would return the
 * previous result at once.
 */
package cn.calsaza.hnbusiness.nativeui.server;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.server.resp.*;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HNClientFactoryTest {
    PlatformServer p = new PlatformServer(0);
    MockWebServer web = new MockWebServer();
    Object got;

    @Before
    public void up() {
        p.start();
        Constant.BASE_URL = p.baseUrl();
    }

    @After
    public void down() throws Exception {
        p.stop();
        web.shutdown();
    }

    <T> HNCallback<T, HNError> cb() {
        got = null;
        return new HNCallback<T, HNError>() {
            public void onSuccess(T t) { got = t; }
            public void onFail(HNError e) { got = e; }
        };
    }

    <T> T await() throws Exception {
        // Idles the main looper and sleeps 10 ms, up to 500 times, about 5 s; if nothing arrived
        // it returns null and the caller's getter fails the test.
        for (int i = 0; got == null && i < 500; i++, Thread.sleep(10)) shadowOf(getMainLooper()).idle();
        return (T) got;
    }

    @Test
    public void returnsPlatformData() throws Exception {
        var c = new HNClientFactory();
        c.getAppConfigInfo(cb());
        assertEquals("商家助手", this.<AppConfigModel>await().getShortName());
        c.getUpdateInfo(cb());
        // The APK URL is built on whatever base URL the server reports, here its own.
        assertEquals(p.baseUrl() + "app.apk", this.<AppVersion>await().getApkUrl());
        c.getMultiLanguageText(null, cb());
        assertEquals("确定", this.<MultiLanguageTextResp>await().getInfo().get("ok"));
    }

    @Test
    public void reportsErrors() throws Exception {
        // Bodies are served in order, one per request: the first three getUpdateInfo calls each
        // fail at a deeper missing level, and the fourth request gets HTTP 500.
        for (var b : new String[] {"{}", "{'cfg_app_info':{}}", "{'cfg_app_info':{'business':{}}}"})
            web.enqueue(new MockResponse().setBody(b.replace('\'', '"')));
        web.enqueue(new MockResponse().setResponseCode(500));
        // Points later requests at the scripted server instead of the platform.
        Constant.BASE_URL = web.url("/").toString();
        var c = new HNClientFactory();
        String m = "";
        for (int i = 0; i < 3; i++) {
            c.getUpdateInfo(cb());
            m += this.<HNError>await().getMessage() + ";";
        }
        assertEquals("appConfig is null;android business apk info is null;android portal apk info is null;", m);
        c.getAppConfigInfo(cb());
        assertEquals(500, this.<HNError>await().getCode());
    }
}
