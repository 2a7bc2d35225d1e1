/*
 * Robolectric tests of the bridge handlers HomeActivity gives its page. Each handler is sent
 * through HomePage.call, which returns the responseData the page would get for that callback id,
 * or null when none arrives. HomePage.reloaded reports, and then clears, whether the base URL was
 * loaded again. Every test starts from a freshly set up activity with the push status "on".
 * PushService, SPUtils, cookies and AppInfoModel.INSTANCE hold state that handlers change and
 * later assertions read through static calls.
 */
package cn.calsaza.hnbusiness.business.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.model.AppInfoModel;
import cn.calsaza.hnbusiness.function.cookie.CookiePersistenceHelper;
import cn.calsaza.hnbusiness.function.util.*;
import cn.calsaza.uikit.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import push.PushService;

/** The page calls each AppStore handler through HomeActivity's own BridgeWebView. */
public class AppStoreTest extends HomePage {
    @Test
    public void getAppInfoAnswersDeviceVersionTokenTitleAndSteadySerial() {
        JSONObject i = JSON.parseObject(call("getAppInfo", null));
        assertEquals("android", i.getString("device"));
        assertEquals("1.0.0", i.getString("version"));
        // Guards against the next check passing with two empty tokens.
        assertFalse(PushService.getToken().isEmpty());
        assertEquals(PushService.getToken(), i.getString("pushToken"));
        assertEquals(Build.BRAND + " " + Build.PRODUCT, i.getString("title"));
        assertFalse(i.getString("serial").isEmpty());
        // A second call must give the same serial, so the value is stable across calls.
        assertEquals(i.getString("serial"), JSON.parseObject(call("getAppInfo", null)).getString("serial"));
    }

    @Test
    public void pushStatusIsReadAndSetThroughThePushServiceButNotWithoutData() {
        // "on" comes from the status HomePage.up sets.
        assertEquals("on", call("getAppPushStatus", null));
        assertEquals("off", call("setAppPushStatus", "{'pushStatus':'off'}"));
        assertTrue(PushService.isStopped());
        // Null means no answer reached the page: without data the handler does nothing and the
        // service stays stopped.
        assertNull(call("setAppPushStatus", null));
        assertTrue(PushService.isStopped());
        assertEquals("off", call("getAppPushStatus", null));
        assertEquals("on", call("setAppPushStatus", "{'pushStatus':'on'}"));
        assertFalse(PushService.isStopped());
    }

    @Test
    public void cacheSizeIsLoggedAndCleanCacheEmptiesIt() throws Exception {
        // 2048 bytes make the logged size exactly 2048 / 1024 = 2.0 KB.
        File f = new File(a.getCacheDir(), "x");
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[2048]);
        }
        call("updateCacheSize", null);
        assertTrue(ShadowLog.getLogsForTag("HNBusiness").stream().anyMatch(l -> l.msg.equals("cache size : 2.0KB")));
        assertEquals("缓存清理成功", call("cleanCache", null));
        assertFalse(f.exists());
    }

    @Test
    public void loginFinishKeepsAccountCookieAndAliasAndLogoutDropsThem() {
        CookieManager cm = CookieManager.getInstance();
        cm.setCookie(Constant.BASE_URL, "sid=7");
        // Set to off first, so the assertion below shows that login switched push back on.
        AppInfoModel.INSTANCE.pushStatus = "off";
        // passport is sent as the string '123' and stored as the number 123.
        call("appLoginFinish", "{'passport':'123'}");
        assertEquals(123, AccountUtils.getAccountUserId(a));
        assertEquals("sid=7", CookiePersistenceHelper.getCurrentCookie(a));
        assertEquals("123", PushService.getAlias());
        assertEquals("123", SPUtils.getString("pushPassport"));
        assertEquals("on", AppInfoModel.INSTANCE.pushStatus);
        call("appLogout", null);
        // Logout leaves the user id at -1 and the alias empty, and clears the cookie both in
        // CookieManager and in the persisted copy.
        assertEquals(-1, AccountUtils.getAccountUserId(a));
        assertEquals("", PushService.getAlias());
        assertNull(cm.getCookie(Constant.BASE_URL));
        assertEquals("", CookiePersistenceHelper.getCurrentCookie(a));
    }

    /**
     * The zh qualifier makes zh the starting locale, so a call without data can be seen to change
     * nothing.
     */
    @Test
    @Config(qualifiers = "zh")
    public void changeLanguageSwitchesLocalePagesAndCookieAndReloadsButNotWithoutData() {
        call("changeLanguage", null);
        assertEquals("zh", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertFalse(reloaded());
        // With region en, the locale, the H5 language, the stored app language and the lang cookie
        // all switch, and then the page reloads.
        call("changeLanguage", "{'region':'en'}");
        assertEquals("en", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", AppInfoUtils.getH5Language(a));
        assertEquals("en", CookieRealmHelper.getAppLanguage(a));
        assertTrue(CookieManager.getInstance().getCookie(Constant.BASE_URL).contains("lang=en"));
        assertTrue(reloaded());
    }

    @Test
    public void pageReloadLoadsThePageAgainAndGoBackLeavesIt() {
        // pageReload loads the base URL again but keeps the activity; goBack then finishes it.
        call("pageReload", null);
        assertTrue(reloaded());
        assertFalse(a.isFinishing());
        call("goBack", null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageCloseFinishesTheActivity() {
        call("pageClose", null);
        assertTrue(a.isFinishing());
    }

    /**
     * Drags down on the refresh layout, from y 5 to y 400 nine milliseconds later, a 395-pixel
     * pull with no up event, then runs queued main-thread work.
     */
    void pull() {
        View v = a.findViewById(R.id.refreshLayout);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 5, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragRefreshOnLetsAPullHideTheNavigationBarAndReloadOffStopsIt() {
        pull();
        assertFalse(reloaded());
        call("setDragRefresh", "{'value':'on'}");
        pull();
        // With drag refresh on, a pull makes the activity call the page's hideNavigationBar
        // handler and reload.
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains("\"handlerName\":\"hideNavigationBar\""));
        assertTrue(reloaded());
        call("setDragRefresh", "{'value':'off'}");
        pull();
        assertFalse(reloaded());
    }

    @Test
    public void updateBadgeValueSendsTheLauncherTheCount() {
        // Registers a receiver package for the badge action, so the package manager resolves it.
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = "launcher";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), r);
        assertEquals("success", call("updateAPPBadgeValue", "{'badge':'5'}"));
        Intent b = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        // The badge is sent as the string '5' and broadcast as the int 5; 0 is only the default
        // for a missing extra.
        assertEquals(5, b.getIntExtra("badge_count", 0));
        assertEquals(a.getPackageName(), b.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void skipAppMapIsRegistered() {
        call("skipAppMap", "{'latitude':'1','longitude':'2'}");
        // Only registration is checked, by reading the bridge's private handlers map; the answer
        // is ignored.
        assertTrue(((Map) ReflectionHelpers.getField(w, "handlers")).containsKey("skipAppMap"));
    }
}
