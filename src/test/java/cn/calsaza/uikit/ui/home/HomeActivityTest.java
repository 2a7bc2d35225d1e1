/*
 * Robolectric tests for HomeActivity against a local PlatformServer. up() starts the server and
 * points Constant.BASE_URL at it, so page loads and update checks reach it. open() starts
 * HomeActivity through its static launch helpers, and build() turns the started intent into a
 * set-up activity, leaving the newest activity, web view and WebViewClient in a, w and c. Every
 * controller is kept in cs, so down() destroys them all before the server stops.
 */
package cn.calsaza.uikit.ui.home;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.dispatcher.Dispatcher;
import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.business.store.*;
import cn.calsaza.hnbusiness.business.store.base.Store;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseAccess;
import cn.calsaza.uikit.ui.permission.PermissionRequestHintView;
import com.alibaba.fastjson.JSON;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    PlatformServer s = new PlatformServer(0);
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every activity a test builds, since several tests open more than one.
     */
    List<ActivityController<HomeActivity>> cs = new ArrayList<>();
    HomeActivity a;
    WebView w;
    WebViewClient c;

    @Before
    public void up() {
        s.start();
        Constant.BASE_URL = s.baseUrl();
    }

    @After
    public void down() {
        cs.forEach(ActivityController::destroy);
        s.stop();
    }

    void open(boolean home) {
        // openHome is called from a plain set-up Activity, and open from the application context
        // with page p under the base URL. Neither builds HomeActivity: each only starts an intent
        // for build() to pick up.
        if (home) HomeActivity.openHome(Robolectric.buildActivity(Activity.class).setup().get(), s.baseUrl());
        else HomeActivity.open(app, s.baseUrl() + "p", true);
        build();
    }

    void build() {
        // Consumes the most recently started intent; a, w and c then always refer to the newest
        // activity.
        cs.add(Robolectric.buildActivity(HomeActivity.class, started()).setup());
        a = cs.get(cs.size() - 1).get();
        w = a.findViewById(R.id.bwv_content);
        c = shadowOf(w).getWebViewClient();
    }

    Intent started() {
        // Removes the intent it returns, most recent first, and gives null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String loaded() {
        return shadowOf(w).getLastLoadedUrl();
    }

    AlertDialog dialog() throws Exception {
        // The update dialog may appear only after the looper runs, so this waits up to 30 rounds
        // of 50 ms. It returns null when no dialog appears, which tests use to assert that nothing
        // was offered.
        for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    @Test
    public void homeLoadsThenOffersNewerVersion() throws Exception {
        s.androidUpdate.addProperty("version", "1.0.10");
        open(true);
        assertEquals(s.baseUrl(), loaded());
        View lvc = BaseAccess.lvc(a);
        assertSame(a.findViewById(R.id.rl_content), lvc.getParent());
        // Progress 70 keeps the loading view shown and 71 hides it, pinning the threshold between
        // them.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 70);
        assertEquals(View.VISIBLE, lvc.getVisibility());
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 71);
        assertEquals(View.GONE, lvc.getVisibility());
        AlertDialog d = dialog();
        assertEquals("修复已知问题", shadowOf(d).getMessage());
        assertTrue(shadowOf(d).isCancelable());
        // For an update that is not forced, the positive button opens the server's package URL in
        // a VIEW intent.
        click(d, AlertDialog.BUTTON_POSITIVE);
        Intent i = started();
        assertEquals(ACTION_VIEW, i.getAction());
        assertEquals(s.baseUrl() + "app.apk", i.getDataString());
    }

    @Test
    public void sameVersionShowsNothingForcedCannotBeDismissed() throws Exception {
        open(true);
        assertNull(dialog());
        s.androidUpdate.addProperty("version", "2.0");
        s.androidUpdate.addProperty("force", 1);
        open(true);
        AlertDialog d = dialog();
        assertFalse(shadowOf(d).isCancelable());
        click(d, AlertDialog.BUTTON_POSITIVE);
        // When the update is forced, the dialog stays showing after the positive click while the
        // download page is still opened.
        assertTrue(d.isShowing());
        assertEquals(ACTION_VIEW, started().getAction());
    }

    @Test
    public void errorShowsOfflineViewTapOrNetworkBackReloads() {
        open(true);
        View off = a.findViewById(R.id.view_offline);
        WebResourceError e = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "e"; }
        };
        // req(..., false) answers false to isForMainFrame, so this error belongs to a subresource
        // and must not switch to the offline view.
        c.onReceivedError(w, req("http://h/f", false), e);
        assertEquals(View.GONE, off.getVisibility());
        for (int i = 0; i < 2; i++) {
            c.onReceivedError(w, req(s.baseUrl(), true), e);
            assertEquals(View.GONE, w.getVisibility());
            assertEquals(View.VISIBLE, off.getVisibility());
            w.loadUrl("about:blank");
            if (i == 0) {
                off.performClick();
            } else {
                for (ConnectivityManager.NetworkCallback n : shadowOf(a.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
                    n.onAvailable(null);
                    assertEquals("about:blank", loaded());
                    n.onLost(null);
                    // Each network callback is tried: onAvailable alone must not reload, and only
                    // onAvailable after an onLost does.
                    n.onAvailable(null);
                }
                assertEquals(View.GONE, off.getVisibility());
            }
            assertEquals(View.VISIBLE, w.getVisibility());
            assertEquals(s.baseUrl(), loaded());
        }
    }

    WebResourceRequest req(String u, boolean b) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{WebResourceRequest.class},
                (p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(u) : b);
    }

    void touch() {
        // An ACTION_DOWN at (5, 5) on the web view, standing for a user tap before the next
        // navigation.
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void linksSortedByTapRedirectAndScheme() {
        open(true);
        String u = "http://h/n";
        touch();
        assertFalse(c.shouldOverrideUrlLoading(w, u));
        assertNull(started());
        assertTrue(c.shouldOverrideUrlLoading(w, req(u + "r", true)));
        assertEquals(u + "r", loaded());
        shadowOf(w).getDownloadListener().onDownloadStart(u + ".apk", "", "", "", 1);
        assertEquals(u + ".apk", started().getDataString());
        // After progress 21 and a new tap, the same link is handled by the activity (true) by
        // starting an intent, which build() opens at the end.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 21);
        touch();
        assertTrue(c.shouldOverrideUrlLoading(w, u));
        assertTrue(c.shouldOverrideUrlLoading(w, "tel:123"));
        // started() pops the dial intent first because it was started last; build() then opens the
        // earlier page intent.
        Intent dial = started();
        assertEquals(ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
        build();
        assertEquals(u, loaded());
    }

    @Test
    public void smsAsksPermissionGrantedDeniedNeverAsk() throws Exception {
        String sms = android.Manifest.permission.SEND_SMS;
        // m selects the outcome: 0 granted, 1 denied without rationale (never ask again), 2 denied
        // with rationale. The permission is denied again before each round.
        for (int m = 0; m < 3; m++) {
            shadowOf(app).denyPermissions(sms);
            open(true);
            assertTrue(c.shouldOverrideUrlLoading(w, "sms:123"));
            ViewGroup content = a.findViewById(android.R.id.content);
            // The permission hint is expected as the last child added to the content view, and to
            // be detached once the result arrives.
            View hint = content.getChildAt(content.getChildCount() - 1);
            assertTrue(hint instanceof PermissionRequestHintView);
            if (m == 0) shadowOf(app).grantPermissions(sms);
            if (m == 2) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(sms, true);
            a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[]{sms}, new int[]{m == 0 ? 0 : -1});
            idle();
            assertNull(hint.getParent());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (m == 0) assertEquals("smsto:123", started().getDataString());
            if (m == 1) {
                assertEquals(a.getString(R.string.send_msg_permission_never_ask_hint), shadowOf(d).getMessage());
                click(d, AlertDialog.BUTTON_POSITIVE);
                Intent i = started();
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
                assertEquals("package:" + app.getPackageName(), i.getDataString());
                ShadowAlertDialog.reset();
            }
            if (m != 1) assertNull(d);
        }
    }

    @Test
    public void fileInputReturnsPickedUriOrNull() {
        open(true);
        Uri u = Uri.parse("content://f/1");
        // A one-element array lets the lambda store the result. It is reset to an empty array each
        // round, so a null delivered by the chooser can be told apart from no call at all.
        Uri[][] got = {null};
        for (Intent data : new Intent[]{new Intent().setData(u), null}) {
            got[0] = new Uri[0];
            shadowOf(w).getWebChromeClient().onShowFileChooser(w, v -> got[0] = v, null);
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(999, r.requestCode);
            assertEquals(ACTION_GET_CONTENT, r.intent.getAction());
            shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
            assertArrayEquals(data == null ? null : new Uri[]{u}, got[0]);
        }
    }

    @Test
    public void backAndSwipe() {
        for (int m = 0; m < 4; m++) {
            open(m % 2 == 0);
            if (m < 2) {
                a.onBackPressed();
            } else {
                ViewGroup l = a.getSwipeBackLayout();
                // Down at x 1, then move and up at x 900, all at y 100: a rightward swipe from the
                // left edge, with action codes 0, 2 and 1.
                for (int act : new int[]{0, 2, 1}) l.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, act == 0 ? 1 : 900, 100, 0));
            }
            // Back finishes both kinds of activity, while the swipe finishes only the page opened
            // with open(false); the home activity (m 2) stays.
            assertEquals(m != 2, a.isFinishing());
        }
    }

    @Test
    public void privacyAgreeRunsDisagreeExitsWhenConfigSays() {
        for (int m = 0; m < 3; m++) {
            // disagreePrivacy is 1 in rounds 0 and 1 and 0 in round 2; protocol P is the dialog
            // text.
            AppInfoUtils.saveAppConfigs(app, JSON.parseObject("{\"protocol\":\"P\",\"disagreePrivacy\":" + (m < 2 ? 1 : 0) + "}", AppConfigModel.class));
            AppInfoUtils.setAgreePrivacy(app, false);
            open(true);
            boolean[] ran = {false};
            BaseAccess.privacy(a, () -> ran[0] = true);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("P", shadowOf(d).getMessage());
            click(d, m == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            assertEquals(m == 0, AppInfoUtils.isAgreePrivacy(app));
            assertEquals(m == 0, ran[0]);
            // Round 0 agrees and runs the action, round 1 disagrees and exits, and round 2
            // disagrees and stays open.
            assertEquals(m == 1, a.isFinishing());
        }
    }

    @Test
    public void storesRegisteredUntilDestroyed() {
        Map<String, Store> st = Dispatcher.INSTANCE.getStores();
        st.clear();
        open(true);
        assertTrue(st.get("store_app_config") instanceof AppStore);
        assertTrue(st.get("store_wechat") instanceof WeChatStore);
        cs.remove(0).destroy();
        assertTrue(st.isEmpty());
    }

    @Test
    public void homeKeepsItsStoresAfterAnOpenedPageClosesAndPushOffOutlivesARestart() {
        push.PushService.stop(app);
        // Runs the application setup again after push was stopped, so the off state must outlive
        // it.
        app.onCreate();
        open(true);
        ActivityController<HomeActivity> home = cs.get(0);
        home.pause();
        open(false);
        cs.get(1).pause();
        home.resume();
        cs.remove(1).stop().destroy();
        home.pause().resume();
        BridgeWebView b = home.get().findViewById(R.id.bwv_content);
        b.send("{\"handlerName\":\"getAppPushStatus\",\"callbackId\":\"c\"}");
        idle();
        // The message carries no data field; the reply must report push as off.
        assertTrue(shadowOf(b).getLastEvaluatedJavascript().contains("\"responseData\":\"off\""));
    }
}
